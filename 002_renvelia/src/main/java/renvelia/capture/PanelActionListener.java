/*
 * Forwards every action event to HotkeyCapturePanel.updateSubEnabled for the held panel, ignoring
 * the event's command.
 */
package renvelia.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelActionListener implements ActionListener {

    private final HotkeyCapturePanel panel;

    PanelActionListener(HotkeyCapturePanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        HotkeyCapturePanel.updateSubEnabled(panel);
    }

}
