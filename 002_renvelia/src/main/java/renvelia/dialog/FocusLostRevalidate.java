/*
 * Same focus-loss handling: when the component loses focus, the owner ExportDialog's range is
 * clamped and its summary refreshed afterwards.
 */
package renvelia.dialog;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusLostRevalidate extends FocusAdapter {

    private final ExportDialog owner;

    FocusLostRevalidate(ExportDialog owner) {
        this.owner = owner;
    }

    public void focusLost(FocusEvent ignored) {
        ExportDialog.clampRangeOf(owner);
        ExportDialog.refreshSummaryOf(owner);
    }
}
