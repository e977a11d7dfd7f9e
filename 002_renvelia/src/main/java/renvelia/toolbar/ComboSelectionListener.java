/*
 * Turns the selected entry of the owner's key combo into a text options mode, acting only on
 * selection events that arrive while the owner is not updating.
 */
package renvelia.toolbar;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ComboSelectionListener implements ItemListener {
    private final TextOptionsPanel owner;

    ComboSelectionListener(TextOptionsPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent event) {
        int flag = CommandToolBar.flowFlag;
        // State change 1 is ItemEvent.SELECTED, so the deselect event fired for the old item is
        // skipped, and nothing is written back while the owner reports it is updating.
        if(event.getStateChange() == 1 && !TextOptionsPanel.isUpdating(this.owner)) {
            // With flowFlag zero, index 0, 1 or 2 sets the mode with the same number, and any
            // other index sets nothing.
            switch(TextOptionsPanel.getKeyCombo(this.owner).getSelectedIndex()) {
                case 0:
                    this.owner.getTextOptions().setMode(0);
                    if(flag == 0) {
                        break;
                    }
                case 1:
                    this.owner.getTextOptions().setMode(1);
                    if(flag == 0) {
                        break;
                    }
                case 2:
                    this.owner.getTextOptions().setMode(2);
            }
        }

    }
}
