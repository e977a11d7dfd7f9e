/*
 * Forwards every action event to ExportDialog.refreshSummaryOf for the dialog given at
 * construction; the event itself is ignored.
 */
package renvelia.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OwnerActionListener implements ActionListener {

    private final ExportDialog owner;

    OwnerActionListener(ExportDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent closeResult) {
        ExportDialog.refreshSummaryOf(owner);
    }
}
