/*
 * Copies the current text of the PublishUrlPage URL field to the clipboard through DesktopLauncher
 * when the button fires; the text is read at click time, so later edits to the field are picked
 * up.
 */
package renvelia.publish;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lorrodor.common.app.DesktopLauncher;

class CopyTextListener implements ActionListener
{
    private final PublishUrlPage owner;

    CopyTextListener(final PublishUrlPage mainDialog)
    {
        owner = mainDialog;
    }
    public void actionPerformed(ActionEvent e)
    {
        String url = PublishUrlPage.getUrlField(owner).getText();
        DesktopLauncher.getInstance().copyText(url);
    }
}
