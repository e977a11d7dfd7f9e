/*
 * Action listener that enables the owning SyncDialog's mode combo box each time it fires, reaching
 * the combo through the dialog's static accessor.
 */
package renvelia.sync;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnableListener
    implements ActionListener
{

    EnableListener(SyncDialog syncdialog)
    {
        owner = syncdialog;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        SyncDialog.getModeCombo(owner).setEnabled(true);
    }

    private final SyncDialog owner;
}
