/*
 * Copies the state of a GeneralPanel2's first check box into the StyleEditor settings'
 * ignore-uppercase flag each time that box fires an action event.
 */
package renvelia.preferences;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import renvelia.edit.StyleEditor;

class FirstSettingListener implements ActionListener {
    private final GeneralPanel2 panel;

    FirstSettingListener(GeneralPanel2 panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        // The write is skipped while GeneralPanel2.isUpdating reports true for this panel, so the
        // box's state does not reach the settings while that flag is set.
        if (!GeneralPanel2.isUpdating(panel)) {
            StyleEditor
                    .getInstance()
                    .getSettings()
                    .setIgnoreUppercase(
                            GeneralPanel2.getFirstCheckBox(panel).isSelected());
        }
    }
}
