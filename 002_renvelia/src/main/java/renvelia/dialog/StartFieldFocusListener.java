/*
 * When the range start field loses focus, both range fields are clamped first, and the status text
 * is then refreshed to show the corrected numbers.
 */
package renvelia.dialog;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class StartFieldFocusListener extends FocusAdapter {

    private final SettingsDialog dialog;

    StartFieldFocusListener(SettingsDialog dialog) {
        this.dialog = dialog;
    }

    public void focusLost(FocusEvent e) {
        SettingsDialog.validateFields(dialog);
        SettingsDialog.refreshStatus(dialog);
    }
}
