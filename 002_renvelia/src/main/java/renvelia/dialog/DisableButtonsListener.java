package renvelia.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DisableButtonsListener implements ActionListener {

    private final PrintRangeDialog owner;

    DisableButtonsListener(PrintRangeDialog dialog) {
        owner = dialog;
    }

    public void actionPerformed(ActionEvent ae) {
        PrintRangeDialog.getEndField(owner).setEnabled(false);
        PrintRangeDialog.getStartField(owner).setEnabled(false);
        PrintRangeDialog.refreshSummaryOf(owner);
    }
}
