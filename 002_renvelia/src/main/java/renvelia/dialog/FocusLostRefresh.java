package renvelia.dialog;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusLostRefresh extends FocusAdapter {

    private final PrintRangeDialog owner;

    FocusLostRefresh(PrintRangeDialog owner) {
        this.owner = owner;
    }

    public void focusLost(FocusEvent ignored) {
        PrintRangeDialog.clampRangeOf(owner);
        PrintRangeDialog.refreshSummaryOf(owner);
    }
}
