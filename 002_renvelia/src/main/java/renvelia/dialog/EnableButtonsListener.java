/*
 * Action handler that re-enables the ExportDialog's start and end fields and refreshes its
 * summary, so the range can be edited again.
 */
package renvelia.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnableButtonsListener implements ActionListener {

    private final ExportDialog owner;

    EnableButtonsListener(ExportDialog dialog) {
        owner = dialog;
    }

    public void actionPerformed(ActionEvent ae) {
        ExportDialog.getEndField(owner).setEnabled(true);
        ExportDialog.getStartField(owner).setEnabled(true);
        ExportDialog.refreshSummaryOf(owner);
    }
}
