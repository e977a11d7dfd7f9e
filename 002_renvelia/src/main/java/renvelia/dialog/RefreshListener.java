/*
 * Action handler that only recomputes the owning ExportDialog's summary and leaves the enabled
 * state of its fields unchanged.
 */
package renvelia.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshListener implements ActionListener {

    private final ExportDialog owner;

    RefreshListener(ExportDialog dialog) {
        owner = dialog;
    }

    public void actionPerformed(ActionEvent ae) {
        ExportDialog.refreshSummaryOf(owner);
    }
}
