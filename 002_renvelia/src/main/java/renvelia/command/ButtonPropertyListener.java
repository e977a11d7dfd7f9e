/*
 * Mirrors property changes from an event source onto one Swing button. Each change is matched by
 * property name and its new value is copied to the matching button setter. The "selected" and
 * "visible" flags are set only when they differ from the button's current state, while the six
 * icon properties are set unconditionally. Property names that match nothing are ignored.
 */
package renvelia.command;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;

public class ButtonPropertyListener implements PropertyChangeListener {
    private AbstractButton	button;

    public ButtonPropertyListener(AbstractButton button) {
        this.button = button;
    }

    public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();
        if (prop.equals("selected")) {
            // Unboxing requires the new value to be a non-null Boolean, otherwise this throws.
            boolean newValue = ((Boolean)e.getNewValue()).booleanValue();
            if (button.isSelected() != newValue) {
                button.setSelected(newValue);
            }
            return;
        }
        if (prop.equals("visible")) {
            boolean newValue = ((Boolean)e.getNewValue()).booleanValue();
            if (button.isVisible() != newValue) {
                button.setVisible(newValue);
            }
            return;
        }
        // The icon property names are capitalised, unlike the two flags above, and equals is
        // case-sensitive, so a sender must use exactly this spelling.
        if (prop.equals("DisabledIcon")) {
            button.setDisabledIcon((Icon)e.getNewValue());
            return;
        }
        if (prop.equals("DisabledSelectedIcon")) {
            button.setDisabledSelectedIcon((Icon)e.getNewValue());
            return;
        }
        if (prop.equals("PressedIcon")) {
            button.setPressedIcon((Icon)e.getNewValue());
            return;
        }
        if (prop.equals("RolloverIcon")) {
            button.setRolloverIcon((Icon)e.getNewValue());
            return;
        }
        if (prop.equals("RolloverSelectedIcon")) {
            button.setRolloverSelectedIcon((Icon)e.getNewValue());
            return;
        }
        if (prop.equals("SelectedIcon")) {
            button.setSelectedIcon((Icon)e.getNewValue());
        }
    }

    /**
     * Restores an XOR-masked string constant.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            int mask;
            // The mask cycles every five characters, so positions 0, 5 and 10 share one mask. XOR
            // is its own inverse, so the same routine both masks and restores a string.
            switch (i % 5) {
                case 0:  mask = 92;  break;
                case 1:  mask = 95;  break;
                case 2:  mask = 120; break;
                case 3:  mask = 73;  break;
                default: mask = 8;   break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars);
    }
}
