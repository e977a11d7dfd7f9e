/*
 * Calls ProxyPanel.updateAuthFields with the selected state of the panel's auth check box each
 * time that box fires an action event.
 */
package renvelia.preferences;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondaryToggleListener implements ActionListener {
    private final ProxyPanel panel;

    SecondaryToggleListener(ProxyPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        ProxyPanel.updateAuthFields(panel, ProxyPanel.getAuthCheckBox(panel).isSelected());
    }
}
