/*
 * Mirrors a command's property changes onto the opacity spinner: enabled state, tooltip from Name,
 * and value events converted from a fraction to a whole percent. Events raised by the spinner
 * itself are skipped.
 */
package renvelia.command.style;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSpinner;

import renvelia.ui.CommonUtils;

/** Update spinner. */
class SpinnerPropertyListener implements PropertyChangeListener {
    private JSpinner spinner;

    public SpinnerPropertyListener(JSpinner spinner) {
        this.spinner = spinner;
    }

    public void propertyChange(PropertyChangeEvent e) {
    	int offset = EditCommand.recursionDepth;
        
        String name = e.getPropertyName();
        if (name.equals("enabled")) {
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
        if (name.equals("value")
            && e.getSource() != spinner) {
            Number opacity = (Number) e.getNewValue();
            // Rounds to the nearest percent, so 0.333 shows as 33. When that changes the spinner,
            // PercentSpinnerListener passes 0.33 back into setValue with the spinner as source,
            // and the source check above stops the echo there.
            Integer percent = new Integer(Math.round(opacity.floatValue() * 100.0f));
            spinner.setValue(percent);
        }
    }

	// XOR-decodes an obfuscated string constant
	private static String decode(String s) {
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++) {
			int k;
			switch (i % 5) {
				case 0: k = 41; break;
				case 1: k = 64; break;
				case 2: k = 79; break;
				case 3: k = 77; break;
				default: k = 81; break;
			}
			c[i] = (char) (c[i] ^ k);
		}
		return new String(c);
	}
}
