package renvelia.dialog;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusLostRevalidate extends FocusAdapter {

    private final PrintRangeDialog owner;

    FocusLostRevalidate(PrintRangeDialog owner) {
        this.owner = owner;
    }

    public void focusLost(FocusEvent ignored) {
        PrintRangeDialog.clampRangeOf(owner);
        PrintRangeDialog.refreshSummaryOf(owner);
    }
}
