package renvelia.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OwnerActionListener implements ActionListener {

    private final PrintRangeDialog owner;

    OwnerActionListener(PrintRangeDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent closeResult) {
        PrintRangeDialog.refreshSummaryOf(owner);
    }
}
