/*
 * Copies the state of a GeneralPanel2's third check box into the StyleEditor settings' ignore-URLs
 * flag each time that box fires an action event.
 */
package renvelia.preferences;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import renvelia.edit.StyleEditor;

class ThirdSettingListener implements ActionListener {
    private final GeneralPanel2 panel;

    ThirdSettingListener(GeneralPanel2 panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        // No write happens while GeneralPanel2.isUpdating reports true for this panel.
        if (!GeneralPanel2.isUpdating(panel)) {
            StyleEditor.getInstance().getSettings().setIgnoreUrls(
                GeneralPanel2.getThirdCheckBox(panel).isSelected());
        }
    }
}
