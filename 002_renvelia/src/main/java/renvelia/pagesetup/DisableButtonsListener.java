package renvelia.pagesetup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for disable buttons
 */
class DisableButtonsListener implements ActionListener {

    // the page setup dialog
    private final PageSetupDialog dialog;

    /**
     * create listener
     *
     * @param dialog the dialog
     */
    DisableButtonsListener(PageSetupDialog dialog) {
        this.dialog = dialog;
    }

    /*
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        PageSetupDialog.getEndField(dialog).setEnabled(false);
        PageSetupDialog.getStartField(dialog).setEnabled(false);
    }
}
