/*
 * Asks a modal question with a message and four buttons, and records which button closed the
 * dialog as one of the CHOICE_ constants. The constructor stores the message before it calls
 * initLayout, because createMainPanel reads the message, and the layout also fills the four button
 * fields through createButtonPanel. Callers show the dialog and then read getChoice. The choice
 * stays CHOICE_FIRST unless a button handler changes it. The first three buttons close the dialog
 * through cancel(), and the fourth closes it through accept().
 */
package renvelia.component;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import lorrodor.common.dialog.BaseDialog;

/**
 * Custom dialog with a message and up to four options (four buttons).
 * 
 */
public class FourChoiceDialog extends BaseDialog implements ActionListener {
    /**
     * These values follow the order of the button array in createButtonPanel, where index 0 is the
     * first button and index 3 is the fourth.
     */
    public final static int CHOICE_FIRST = 0;
    public final static int CHOICE_SECOND = 1;
    public final static int CHOICE_THIRD = 2;
    public final static int CHOICE_FOURTH = 3;
    private final static int messageWidth = 200;

    private JButton firstButton;
    private JButton secondButton;
    private JButton thirdButton;
    private JButton fourthButton;
    private String message;
    /**
     * Holds one of the CHOICE_ constants and is written only in the constructor and in
     * actionPerformed.
     */
    private int choice;

    /**
     * Creates a four choice dialog.
     */
    public FourChoiceDialog(Frame parent, String title, String message) {
        // The dialog is always modal, and the fourth flag is passed as false.
        super(parent, title, true, false);
        this.message = message;
        choice = CHOICE_FIRST;
        // initLayout is called here, after the message is set, so the buttons exist before
        // setVisible asks for them.
        initLayout(); // Build now.
    }

    /**
     * Returns the selection.
     */
    public int getChoice() {
        return choice;
    }

    /**
     * Returns the first button.
     */
    public JButton getFirstButton() {
        return firstButton;
    }

    /**
     * Returns the second button.
     */
    public JButton getSecondButton() {
        return secondButton;
    }

    /**
     * Returns the third button.
     */
    public JButton getThirdButton() {
        return thirdButton;
    }

    /**
     * Returns the fourth button.
     */
    public JButton getFourthButton() {
        return fourthButton;
    }

    /**
     * Shows or hides the dialog, giving the first button the focus when shown.
     */
    public void setVisible(boolean visible) {
        // Focus is requested before the dialog is shown; this relies on the constructor having
        // built firstButton.
        if (visible)
            getFirstButton().requestFocus();
        super.setVisible(visible);
    }

    /**
     * Returns the button panel with the four buttons.
     */
    protected JComponent createButtonPanel() {
        AbstractButton buttons[] = new AbstractButton[4];
        // The four label keys fill the array in the same order as the CHOICE_ constants.
        JPanel panel = UiFactory.createButtonPanel(new String[] {"button.replace", "button.replaceAll", "button.skip", "button.cancel"}, this,
                buttons);
        firstButton = (JButton) buttons[0];
        secondButton = (JButton) buttons[1];
        thirdButton = (JButton) buttons[2];
        fourthButton = (JButton) buttons[3];
        // Enter activates the first button, which gives CHOICE_FIRST.
        getRootPane().setDefaultButton(firstButton); // Make the first button default.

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
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
        // insets is one shared object that is mutated in place, so the bottom inset of 10 also
        // applies to the text area, which then adds a left inset of 10.
        c.insets.bottom = 10;
        JLabel label = new JLabel(UIManager.getIcon(decode("")));
        panel.add(label, c);

        // Create text area
        c.gridx++;
        c.weightx = 1;
        c.insets.left = 10;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The message text wraps at messageWidth, which is 200 pixels.
        panel.add(UiFactory.createTextArea(message, messageWidth), c);

        return panel;
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e) {
        // The flag is read once, on entry. When it is false, handling stops after the matching
        // button; otherwise the later checks still run, but each compares the same source against
        // a different button.
        boolean rc = BaseDialog.interrupted;

        Object source = e.getSource();

        // Set choice.
        if (source == firstButton) {
            choice = CHOICE_FIRST;
            cancel();
            if (!rc)
                return;
        }

        // Set choice.
        if (source == secondButton) {
            choice = CHOICE_SECOND;
            cancel();
            if (!rc)
                return;
        }

        // Set choice.
        if (source == thirdButton) {
            choice = CHOICE_THIRD;
            cancel();
            if (!rc)
                return;
        }

        // Set choice.
        if (source == fourthButton) {
            // Only the fourth button closes the dialog with accept() rather than cancel().
            choice = CHOICE_FOURTH;
            accept();
        }
    }
    /**
     * Each character is XORed with one value of a repeating five-value key chosen by index mod 5;
     * index 6, for example, uses the second value because 6 % 5 = 1.
     */
    private static String decode(String s) {
            final char[] c = s.toCharArray();
            for (int i = 0, length = c.length; i < length; i++) {
                final int n = i % 5;
                c[i] ^= (n == 0) ? 0x14 :
                        (n == 1) ?  0x72 :
                        (n == 2) ? 0x35 : 
                        (n == 3) ?  0x76 : 0x11;
            }
            return new String(c);
        }
}
