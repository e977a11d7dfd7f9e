package renvelia.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnableButtonsListener implements ActionListener {

    private final PrintRangeDialog owner;

    EnableButtonsListener(PrintRangeDialog dialog) {
        owner = dialog;
    }

    public void actionPerformed(ActionEvent ae) {
        PrintRangeDialog.getEndField(owner).setEnabled(true);
        PrintRangeDialog.getStartField(owner).setEnabled(true);
        PrintRangeDialog.refreshSummaryOf(owner);
    }
}
