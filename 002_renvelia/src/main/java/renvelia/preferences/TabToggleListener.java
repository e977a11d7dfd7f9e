/*
 * Calls RecentCountPanel.setFieldsEnabled with the selected state of the panel's enable check box
 * on each action event, so the fields follow the box.
 */
package renvelia.preferences;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TabToggleListener implements ActionListener {
    private final RecentCountPanel panel;

    TabToggleListener(RecentCountPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.setFieldsEnabled(RecentCountPanel.getEnableCheckBox(panel).isSelected());
    }
}
