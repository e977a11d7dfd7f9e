package renvelia.pagesetup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for resetting counter
 */
class ResetCounterListener implements ActionListener {

    // the page setup dialog
    private final PageSetupDialog dialog;

    /**
     * create listener
     *
     * @param dialog the dialog
     */
    ResetCounterListener(PageSetupDialog dialog) {
        this.dialog = dialog;
    }

    /*
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        PageSetupDialog.setCurrentPage(dialog, 0);
        dialog.updatePreview();
    }
}
