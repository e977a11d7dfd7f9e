package renvelia.pagesetup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener to refresh preview
 */
class ClearSelectionListener implements ActionListener {

    // the page setup dialog
    private final PageSetupDialog dialog;

    /**
     * create listener
     *
     * @param dialog the dialog
     */
    ClearSelectionListener(PageSetupDialog dialog) {
        this.dialog = dialog;
    }

    /*
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        PageSetupDialog.decrementPage(dialog);
        dialog.updatePreview();
    }
}
