/*
 * Passes a check box click on to the owning panel's text options, enabling them exactly when the
 * box ends up selected.
 */
package renvelia.toolbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class CheckBoxActionListener implements ActionListener {
    private final TextOptionsPanel owner;

    CheckBoxActionListener(TextOptionsPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        // The cast requires the listener to be registered only on a JCheckBox; any other source
        // throws ClassCastException.
        JCheckBox checkBox = (JCheckBox)event.getSource();
        this.owner.getTextOptions().setEnabled(checkBox.isSelected());
    }
}
