/*
 * On focus loss, the owner ExportDialog's range is clamped first and only then is its summary
 * refreshed, both through static accessors.
 */
package renvelia.dialog;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusLostRefresh extends FocusAdapter {

    private final ExportDialog owner;

    FocusLostRefresh(ExportDialog owner) {
        this.owner = owner;
    }

    public void focusLost(FocusEvent ignored) {
        ExportDialog.clampRangeOf(owner);
        ExportDialog.refreshSummaryOf(owner);
    }
}
