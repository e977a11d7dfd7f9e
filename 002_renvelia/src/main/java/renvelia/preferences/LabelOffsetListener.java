/*
 * Moves a FontSizePanel's preview label to an x position equal to the selected size on each combo
 * action; for example, entry 4 puts it 4 px right of the shadow copy.
 */
package renvelia.preferences;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

class LabelOffsetListener implements ActionListener {
    private final FontSizePanel owner;

    LabelOffsetListener(FontSizePanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        JLabel label = FontSizePanel.getPreviewLabel(owner);
        label.setLocation(owner.getSelectedSize(), 0);
    }
}
