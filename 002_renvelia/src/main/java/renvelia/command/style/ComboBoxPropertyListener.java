/*
 * Keeps a combo box in step with a command's property changes: enabled state, tooltip text from
 * the Name property, and the selected item from the value property. Value events raised by the
 * combo box itself are ignored.
 */
package renvelia.command.style;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;

import renvelia.ui.CommonUtils;

/** Update combobox control. */
public class ComboBoxPropertyListener implements PropertyChangeListener {
    private JComboBox comboBox;

    public ComboBoxPropertyListener(JComboBox comboBox) {
        this.comboBox = comboBox;
    }

    public void propertyChange(PropertyChangeEvent e) {
    	int offset = EditCommand.recursionDepth;
        String name = e.getPropertyName();
        if (name.equals("enabled")) {
            // The cast assumes the enabled property carries a Boolean; a null new value would
            // throw on booleanValue.
            Boolean enabled = (Boolean) e.getNewValue();
            comboBox.setEnabled(enabled.booleanValue());
            if (offset == 0) {
				return;
			}
        }
        if (name.equals("Name")) {
            String text = (String) e.getNewValue();
            CommonUtils.setTooltipRecursive(comboBox, text);
            if (offset == 0) {
				return;
			}
        }
        // Skipping events whose source is this combo box stops a selection made here from being
        // echoed back to it.
        if (name.equals("value")
            && e.getSource() != comboBox) {
            comboBox.setSelectedItem(e.getNewValue());
        }
    }

	// XOR-decodes an obfuscated string constant
	private static String decode(String s) {
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++) {
			int k;
			switch (i % 5) {
				case 0: k = 43; break;
				case 1: k = 33; break;
				case 2: k = 34; break;
				case 3: k = 92; break;
				default: k = 38; break;
			}
			c[i] = (char) (c[i] ^ k);
		}
		return new String(c);
	}
}
