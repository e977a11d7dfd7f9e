/*
 * Action listener that calls SyncDialog.toggleSyncing with its owning dialog and true each time an
 * action fires, ignoring the event itself.
 */
package renvelia.sync;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowDialogListener
    implements ActionListener
{

    ShowDialogListener(SyncDialog syncdialog)
    {
        owner = syncdialog;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        SyncDialog.toggleSyncing(owner, true);
    }

    private final SyncDialog owner;
}
