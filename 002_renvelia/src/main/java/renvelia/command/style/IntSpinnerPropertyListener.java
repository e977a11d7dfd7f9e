/*
 * Mirrors a command's property changes onto an integer spinner: enabled state, tooltip from Name,
 * and the spinner value from value events. LineWidthCommand registers one of these for each panel
 * it builds.
 */
package renvelia.command.style;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSpinner;

import renvelia.ui.CommonUtils;

/** Update spinner control. */
class IntSpinnerPropertyListener implements PropertyChangeListener {
    private JSpinner spinner;

    public IntSpinnerPropertyListener(JSpinner spinner) {
        this.spinner = spinner;
    }

    public void propertyChange(PropertyChangeEvent e) {
    	int offset = EditCommand.recursionDepth;
        String name = e.getPropertyName();
        if (name.equals("enabled")) {
            // A null or non-Boolean enabled value would throw here.
            Boolean enabled = (Boolean) e.getNewValue();
            spinner.setEnabled(enabled.booleanValue());
            if (offset == 0) {
				return;
			}
        }
        if (name.equals("Name")) {
            String text = (String) e.getNewValue();
            CommonUtils.setTooltipRecursive(spinner, text);
            if (offset == 0) {
				return;
			}
        }
        // Events raised by this spinner are skipped, so the value the user just entered is not
        // written back into the spinner.
        if (name.equals("value")
            && e.getSource() != spinner) {
            // The new value must be an Integer; LineWidthCommand.setValue builds its events with
            // Integer widths.
            Integer value = (Integer) e.getNewValue();
            spinner.setValue(value);
        }
    }

	// XOR-decodes an obfuscated string constant
	private static String decode(String s) {
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++) {
			int k;
			switch (i % 5) {
				case 0: k = 35; break;
				case 1: k = 36; break;
				case 2: k = 27; break;
				case 3: k = 105; break;
				default: k = 89; break;
			}
			c[i] = (char) (c[i] ^ k);
		}
		return new String(c);
	}
}
