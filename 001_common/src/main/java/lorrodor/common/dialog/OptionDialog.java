/*
 * Shows a modal message with an icon and four buttons, and records which button closed it. The
 * constructor stores the message and a default choice before initLayout. createMainPanel lays the
 * icon and the message side by side, and createButtonPanel builds the four-button row.
 * actionPerformed turns a click into one of the OPTION_ constants, then calls accept, or cancel
 * for the fourth button. Callers read getSelectedOption once the dialog has closed.
 */
package lorrodor.common.dialog;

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
import javax.swing.JRootPane;
import javax.swing.UIManager;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.widgets.WidgetFactory;

public class OptionDialog extends BaseDialog implements ActionListener {
    /**
     * Values returned by getSelectedOption; each one matches its button's position in the row, 0
     * to 3.
     */
    public static final int OPTION_FIRST = 0;
    public static final int OPTION_SECOND = 1;
    public static final int OPTION_THIRD = 2;
    public static final int OPTION_FOURTH = 3;
    
    /**
     * Width passed to WidgetFactory.createTextArea for the message text.
     */
    private static final int MESSAGE_WIDTH = 200;
    
    private JButton firstButton;
    private JButton secondButton;
    private JButton thirdButton;
    private JButton fourthButton;
    private String message;
    /**
     * Starts as OPTION_FIRST and keeps that value unless a button handler sets another.
     */
    private int selectedOption;

    public OptionDialog(Frame parentFrame, String title, String message) {
        // The true and false go to BaseDialog's modal and border parameters, as in the
        // four-argument constructors of the sibling dialogs.
        super(parentFrame, title, true, false);
        this.message = message;
        selectedOption = OPTION_FIRST;
        initLayout();
    }

    public int getSelectedOption() {
        return selectedOption;
    }

    public JButton getFirstButton() {
        return firstButton;
    }

    public JButton getSecondButton() {
        return secondButton;
    }

    public JButton getThirdButton() {
        return thirdButton;
    }

    public JButton getFourthButton() {
        return fourthButton;
    }

    /**
     * The first button gets focus before the dialog appears; it is used without a null check, so
     * createButtonPanel has to have run.
     */
    public void setVisible(boolean visibleFlag) {
        if (visibleFlag) {
           getFirstButton().requestFocus();
        }
        super.setVisible(visibleFlag);
    }

    protected JComponent createButtonPanel() {
        // Four slots, read back in order as first to fourth; the labels come from unscramble, and
        // the dialog is passed as listener so actionPerformed sees the clicks.
        AbstractButton[] buttons = new AbstractButton[4];
        JPanel panel = WidgetFactory.createButtonRow(new String[] {unscramble(""),
                unscramble(""),
                unscramble(""),
                unscramble("")
                }, this, buttons);
        firstButton = (JButton) buttons[0];
        secondButton = (JButton) buttons[1];
        thirdButton = (JButton) buttons[2];
        fourthButton = (JButton) buttons[3];
        JRootPane rootPane = getRootPane();
        // Enter selects the first option.
        rootPane.setDefaultButton(firstButton);
        return panel;
    }

    protected JComponent createMainPanel() {
        boolean toggled = BaseDialog.interrupted;
        JPanel optionPane = new JPanel(new GridBagLayout());

        // One constraints object is reused: the icon cell is set first, and the message cell
        // changes only the fields that differ, so the 10 pixel bottom inset applies to both cells.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0; // don't make it grow horizontally
        c.weighty = 0.0; // don't make it grow vertically
        c.fill = GridBagConstraints.NONE; // don't grow
        c.anchor = GridBagConstraints.NORTHWEST; // stick to the top left corner
        c.insets.bottom = 10;
        
        optionPane.add(new JLabel(UIManager.getIcon(unscramble(""))), c);
        
        // Column 1 takes all extra width (weight 1.0) and fills it horizontally, with a 10 pixel
        // gap from the icon.
        c.gridx++; // next grid
        c.weightx = 1.0; // allow extra space for the message
        c.insets.left = 10;
        c.fill = GridBagConstraints.HORIZONTAL;
        optionPane.add(WidgetFactory.createTextArea(message, MESSAGE_WIDTH), c);
        
        if (Localizer.toggled) {
            BaseDialog.interrupted = !toggled;
        }
        return optionPane;
    }

    /**
     * Each of the first three buttons stores its index, then accepts. The interrupted flag is read
     * once on entry; if it was clear the method returns after accepting, otherwise it continues to
     * the remaining source checks. The fourth button stores OPTION_FOURTH before cancelling, so a
     * cancelled dialog still reports which button ended it.
     */
    public void actionPerformed(ActionEvent event) {
        boolean toggled = BaseDialog.interrupted;
        Object source = event.getSource();
        if (source == firstButton) {
            selectedOption = OPTION_FIRST;
            accept();
            if (!toggled) {
                return;
            }
        }
        if (source == secondButton) {
            selectedOption = OPTION_SECOND;
            accept();
            if (!toggled) {
                return;
            }
        }
        if (source == thirdButton) {
            selectedOption = OPTION_THIRD;
            accept();
            if (!toggled) {
                return;
            }
        }
        if (source == fourthButton) {
            selectedOption = OPTION_FOURTH;
            cancel();
        }
    }
    
    // Decodes an XOR-scrambled string
    private static String unscramble(String text) {
        // Each character is XORed with one of five keys picked by its position mod 5: positions 0,
        // 5 and 10 use 101, position 1 uses 72, and position 7 uses 3, since 7 % 5 is 2. Applying
        // the method to its own output restores the input.
        char[] result = text.toCharArray();
        int length = text.length();
        for (int index = 0; index < length; ++index) {
            final int i = index;
            int xor = 0;
            switch (index % 5) {
                 case 4: {
                    xor = 63;
                    break;
                }
                 case 3: {
                    xor = 86;
                    break;
                }
                 case 2: {
                    xor = 3;
                    break;
                }
                 case 1: {
                    xor = 72;
                    break;
                }
                 default: {
                    xor = 101;
                    break;
                }
            }
            result[i] = (char)(result[i] ^ xor);
        }
        
        String out = new String(result);
        return out;
    }

}
