/*
 * Shows a confirmation dialog with an icon, a wrapped message and a check box above a single OK
 * button, and lets the caller read the check box state through isChecked once the dialog is
 * closed. The createMainPanel and createButtonPanel hooks build the two panels and fill the
 * checkBox and okButton fields, so both hooks must run before isChecked or actionPerformed can use
 * those fields. Pressing OK, or Enter, since OK is the default button, goes through
 * actionPerformed to cancel().
 */
package renvelia.component;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.dialog.BaseDialog;

/**
 * Confirmation dialog with a message, a check box and a single button.
 * 
 */
public class CheckboxConfirmDialog extends BaseDialog implements ActionListener {
    /**
     * Each key is looked up once through the Localizer, when the class loads, so a change of
     * locale after that has no effect on these texts.
     */
    private static final String titleKey = Localizer.getInstance().getString(decode(""));
    private static final String messageKey = Localizer.getInstance().getString(decode(""));
    private static final String checkboxKey = Localizer.getInstance().getString(decode(""));
    private static final int messageWidth = 400;

    private JCheckBox checkBox;
    private JButton okButton;

    /**
     * Creates a confirm dialog.
     */
    public CheckboxConfirmDialog(Frame parent, boolean modal) {
        // The constructor only passes the title on; it does not build the panels itself.
        super(parent, titleKey, modal);
    }

    /**
     * Returns true if the checkbox is selected.
     */
    public boolean isChecked() {
        // Throws NullPointerException if createMainPanel has not run yet, because checkBox is only
        // assigned there.
        return checkBox.isSelected();
    }

    /**
     * Returns the button panel with a single button.
     */
    protected JComponent createButtonPanel() {
        // The one-slot array receives the button that UiFactory creates, so actionPerformed can
        // later match it by identity.
        AbstractButton buttons[] = new AbstractButton[1];
        JPanel panel = UiFactory.createButtonPanel(new String[] {"button.ok"}, this,
                buttons, 1);
        okButton = (JButton) buttons[0];
        // Making OK the default button lets Enter close the dialog through the same path as a
        // click.
        getRootPane().setDefaultButton(okButton); // Make OK default.

        return panel;
    }

    /**
     * Provides this dialog's panel.
     */
    protected JComponent createMainPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;

        // Create icon
        c.weightx = 0;
        c.weighty = 0;
        // A gridheight of 2 lets the icon span both the message row and the check box row, pinned
        // to the top left with a 15-pixel gap on its right.
        c.gridheight = 2;
        c.insets = new Insets(0, 0, 0, 15);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
        JLabel label = new JLabel(UIManager.getIcon(decode("")));
        label.setVerticalAlignment(SwingConstants.TOP);
        panel.add(label, c);

        // Create text area
        c.gridx++;
        // Only column 1 takes extra width, and the message wraps at messageWidth, which is 400
        // pixels.
        c.weightx = 1;
        c.gridheight = 1;
        c.insets = new Insets(0, 0, 0, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(UiFactory.createTextArea(messageKey, messageWidth), c);

        // Create check box
        c.gridy++;
        // gridx is still 1, so the check box lines up under the message, and a top inset of one
        // separator height spaces the two rows apart.
        c.insets = new Insets(UiFactory.getSeparatorSize().height, 0, 0, 0);
        checkBox = new JCheckBox(checkboxKey);
        panel.add(checkBox, c);

        return panel;
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        // Events from any other source are ignored.
        if (source == okButton) {
            cancel();
            return;
        }
    }
    /**
     * Each character is XORed with one value of a repeating five-value key chosen by index mod 5;
     * index 7, for example, uses the third value because 7 % 5 = 2.
     */
    private static String decode(String s) {
            final char[] c = s.toCharArray();
            for (int i = 0, length = c.length; i < length; i++) {
                final int n = i % 5;
                c[i] ^= (n == 0) ? 0x2A :
                        (n == 1) ?  0x70 :
                        (n == 2) ? 0x45 : 
                        (n == 3) ?  0x64 : 0x3A;
            }
            return new String(c);
        }
}
