/*
 * Viewlet list item whose edit opens a modal LoginDialog over a Dialog or Frame owner. It writes
 * the dialog's values into the item and returns true only when the dialog is confirmed.
 */
package renvelia.publish;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

public class ToolItem
extends ViewletItem
{
    public static final String ID = "";

    @Override
    public boolean edit(Window owner)
    {
        LoginDialog dlg = null;
        if (owner instanceof Dialog)
            dlg = new LoginDialog((Dialog) owner, true);
        else if (owner instanceof Frame)
            dlg = new LoginDialog((Frame) owner, true);
        if (dlg != null)
        {
            dlg.loadItem(this);
            if (dlg.showModal())
            {
                dlg.saveItem(this);
                return true;
            }
        }
        return false;
    }
}
