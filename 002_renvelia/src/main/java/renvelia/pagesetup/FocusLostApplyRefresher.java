package renvelia.pagesetup;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Refresher for field focus lost
 */
class FocusLostApplyRefresher extends FocusAdapter {

    // the page setup dialog
    private final PageSetupDialog dialog;

    /**
     * create refresher
     *
     * @param dialog the dialog
     */
    FocusLostApplyRefresher(PageSetupDialog dialog) {
        this.dialog = dialog;
    }

    /*
     * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
     */
    @Override
    public void focusLost(FocusEvent e) {
        PageSetupDialog.revalidateFields(dialog);
        dialog.updatePreview();
    }
}
