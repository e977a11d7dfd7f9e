/*
 * Action listener that disables the owning SyncDialog's mode combo box each time it fires,
 * reaching the combo through the dialog's static accessor.
 */
package renvelia.sync;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DisableListener
    implements ActionListener
{

    DisableListener(SyncDialog syncdialog)
    {
        owner = syncdialog;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        SyncDialog.getModeCombo(owner).setEnabled(false);
    }

    private final SyncDialog owner;
}
