package renvelia.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshListener implements ActionListener {

    private final PrintRangeDialog owner;

    RefreshListener(PrintRangeDialog dialog) {
        owner = dialog;
    }

    public void actionPerformed(ActionEvent ae) {
        PrintRangeDialog.refreshSummaryOf(owner);
    }
}
