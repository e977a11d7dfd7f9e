/*
 * Calls ProxyPanel.updateProxyFields with the selected state of the panel's proxy check box each
 * time that box fires an action event.
 */
package renvelia.preferences;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrimaryToggleListener implements ActionListener {
    private final ProxyPanel panel;

    PrimaryToggleListener(ProxyPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        ProxyPanel.updateProxyFields(panel, ProxyPanel.getProxyCheckBox(panel).isSelected());
    }
}
