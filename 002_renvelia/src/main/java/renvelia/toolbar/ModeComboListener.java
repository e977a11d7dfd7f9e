/*
 * Applies a choice made in the host panel's first combo box to the start handle of the host's
 * options. It then refreshes the host and repaints the main canvas.
 */
package renvelia.toolbar;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import renvelia.QMainApp;

class ModeComboListener implements ItemListener {
    private final BaseOptionsPanel host;

    ModeComboListener(BaseOptionsPanel owner) {
        host = owner;
    }

    public void itemStateChanged(ItemEvent e) {
        int flowI = CommandToolBar.flowFlag;
        // Only SELECTED events are handled, because Swing also fires DESELECTED for the previous
        // item. Events are skipped while BaseOptionsPanel.isUpdating(host) is true.
        if (e.getStateChange() == ItemEvent.SELECTED && !BaseOptionsPanel.isUpdating(host)) {
            final int selected = host.firstCombo.getSelectedIndex();

            // Choosing the index already held in firstIndex changes nothing.
            if (selected == host.firstIndex) return;

            switch (selected) {
                case 0: {
                    host.getOptions().setStartHandleAt(null, 0, true, true);
                    if (flowI == 0) break;
                }
                case 1: {
                    host.getOptions().setStartHandleAt(null, 1, true, true);
                    if (flowI == 0) break;
                }
                case 2: {
                    host.getOptions().setStartHandleAt(null, 2, false, true);
                }
            }

            host.clearActions();
            QMainApp.getMainWindow().getCanvas().repaint();
        }
    }
}
