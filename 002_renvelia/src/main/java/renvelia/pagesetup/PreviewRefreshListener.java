package renvelia.pagesetup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for refresh of preview
 */
class PreviewRefreshListener implements ActionListener {

    // the page setup dialog
    private final PageSetupDialog dialog;

    /**
     * create refresher
     *
     * @param dialog the dialog
     */
    PreviewRefreshListener(PageSetupDialog dialog) {
        this.dialog = dialog;
    }

    /*
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.updatePreview();
    }
}
