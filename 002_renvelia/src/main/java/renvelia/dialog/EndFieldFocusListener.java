/*
 * When the range end field loses focus, both range fields are clamped first, and the status text
 * is then rebuilt from the clamped values.
 */
package renvelia.dialog;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class EndFieldFocusListener extends FocusAdapter {

    private final SettingsDialog dialog;

    EndFieldFocusListener(SettingsDialog dialog) {
        this.dialog = dialog;
    }

    public void focusLost(FocusEvent e) {
        SettingsDialog.validateFields(dialog);
        SettingsDialog.refreshStatus(dialog);
    }
}
