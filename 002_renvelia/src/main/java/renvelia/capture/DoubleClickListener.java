/*
 * Advances the owning wizard one step when the target selection panel gets a click count above
 * one; single clicks do nothing.
 */
package renvelia.capture;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickListener extends MouseAdapter {

    private final TargetSelectionPanel dialog;

    DoubleClickListener(TargetSelectionPanel dialog) {
        this.dialog = dialog;
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() > 1) {
            TargetSelectionPanel.getOwner(dialog).next();
        }
    }

}
