package renvelia.pagesetup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for enabling buttons
 */
class EnableButtonsListener implements ActionListener {

    // the page setup dialog
    private final PageSetupDialog dialog;

    /**
     * create listener
     *
     * @param dialog the dialog
     */
    EnableButtonsListener(PageSetupDialog dialog) {
        this.dialog = dialog;
    }

    /*
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        PageSetupDialog.getEndField(dialog).setEnabled(true);
        PageSetupDialog.getStartField(dialog).setEnabled(true);
    }
}
