/*
 * Action handler with the same effect as DisableButtonsListener: it disables the ExportDialog's
 * start and end fields, then refreshes its summary through the dialog's static helper.
 */
package renvelia.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DisableButtonsRefreshListener implements ActionListener {

    private final ExportDialog owner;

    DisableButtonsRefreshListener(ExportDialog dialog) {
        owner = dialog;
    }

    public void actionPerformed(ActionEvent ae) {
        ExportDialog.getEndField(owner).setEnabled(false);
        ExportDialog.getStartField(owner).setEnabled(false);
        ExportDialog.refreshSummaryOf(owner);
    }
}
