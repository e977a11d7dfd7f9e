/*
 * Sets the owner dialog's value label to one of four option texts, chosen by the selected index of
 * the combo box that fired the event. With SettingsDialog.trackClicks false each case stops after
 * its own text; with it true the cases fall through, so the label ends on option D's text.
 */
package renvelia.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

class ComboTextListener implements ActionListener {

    private final ComboSettingsDialog owner;

    ComboTextListener(ComboSettingsDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        boolean traceEnabled = SettingsDialog.trackClicks;
        JComboBox combo = (JComboBox) e.getSource();
        // An index outside 0 to 3, such as -1 when nothing is selected, matches no case and leaves
        // the label unchanged.
        switch (combo.getSelectedIndex()) {
            case 0:
                ComboSettingsDialog.getValueLabel(owner).setText(ComboSettingsDialog.getOptionC());
                if (!traceEnabled)
                    break;
            case 1:
                ComboSettingsDialog.getValueLabel(owner).setText(ComboSettingsDialog.getOptionB());
                if (!traceEnabled)
                    break;
            case 2:
                ComboSettingsDialog.getValueLabel(owner).setText(ComboSettingsDialog.getOptionA());
                if (!traceEnabled)
                    break;
            case 3:
                ComboSettingsDialog.getValueLabel(owner).setText(ComboSettingsDialog.getOptionD());
        }
    }
}
