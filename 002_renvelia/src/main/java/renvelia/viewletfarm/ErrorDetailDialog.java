/*
 * Shows an error's message beside an icon and, when the error carries an error code, also builds a
 * hidden read-only text area holding that code. The constructor stores the error, builds the
 * layout, then relabels the buttons. The OK button becomes the show/hide details control, or is
 * hidden when there is no code. The cancel button gets the localized OK label. cancel() flips the
 * details pane between hidden and shown and resizes the dialog to fit. It only reaches the normal
 * cancel path when no details pane exists.
 */
package renvelia.viewletfarm;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import renvelia.component.OkCancelDialog;
import renvelia.component.UiFactory;
import lorrodor.common.i18n.Localizer;

/**
 * Generic dialog for showing an error with optional details.
 */
public class ErrorDetailDialog extends OkCancelDialog {

    public ErrorDetailDialog(
            Frame parentFrame,
            AppException error) {
        
        super(parentFrame, dialogTitle, true, false);
        
        // createMainPanel dereferences error, so the field must be set before the layout is built;
        // a null error fails with a NullPointerException at the getErrorCode check below.
        this.error = error;
        
        // do normal init
        initLayout();

        // look for diagnostic text
        if (this.error.getErrorCode() != null) {

            // we use ok button to show/hide text
            getOkButton().setText(showDetailsText);
            
            if (ViewletItem.TESTING) {
                getOkButton().setVisible(false);
            }
        }

        // no details, hide ok
        else {
            // Without an error code no details pane is created, so the toggle control would have
            // nothing to act on.
            getOkButton().setVisible(false);
        }

        // set static title
        getCancelButton().setText(Localizer.getInstance().getString("button.ok"));
    }

    protected JComponent createMainPanel() {
        
        JPanel panel = new JPanel(new GridBagLayout());
        
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        // The 20-pixel bottom inset separates the message row from the details row below it.
        c.insets.bottom = 20;
        panel.add(createMessagePanel(error.getMessage()), c);

        // details pane is hidden until we show
        if (error.getErrorCode() != null) {
            c.gridy++;
            c.weightx = 1;
            // weighty 1 with fill BOTH lets the details pane take all extra space when the dialog
            // is resizable and enlarged; the bottom inset drops to 10 because c is shared with the
            // message row.
            c.weighty = 1;
            c.fill = GridBagConstraints.BOTH;
            c.insets.bottom = 10;
            
            // Six rows by 30 columns sets the preferred size; the caret at 0 keeps the view
            // scrolled to the start of long text.
            JTextArea text = new JTextArea(6, 30);
            text.setEditable(false);
            text.setText(error.getErrorCode());
            text.setCaretPosition(0);
            
            detailsPane = new JScrollPane(text);
            // The pane starts hidden. detailsPane stays null when the error has no code, and
            // cancel() uses that null to choose between toggling and a normal cancel.
            detailsPane.setVisible(false);
            panel.add(detailsPane, c);
        }

        return panel;
    }

    public void cancel() {

        boolean testing = ViewletItem.TESTING;
        
        // if there is a details pane, toggle it
        if (detailsPane != null) {
            // When the pane is shown, hide it, restore the show label, lock the size and pack so
            // the dialog shrinks back around the message.
            if (detailsPane.isVisible()) {
                detailsPane.setVisible(false);
                getOkButton().setText(showDetailsText);
                setResizable(false);
                pack();
                
                // eat cancel
                if (!testing) {
                    return;
                }
            }
            
            // show
            detailsPane.setVisible(true);
            getOkButton().setText(hideDetailsText);
            // Resizing is allowed only while the details are visible, and pack() grows the dialog
            // to the pane's preferred size.
            setResizable(true);
            pack();
            
            // eat also
            if (!testing) {
                return;
            }
        }
        
        // pass to super
        super.cancel();
    }

    private JPanel createMessagePanel(String message) {

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        // The icon is looked up in the look and feel's UIManager table under a decoded key; if the
        // key has no entry, getIcon yields null and the label shows no icon.
        panel.add(new JLabel(UIManager.getIcon(xorDecode(""))), c);

        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.anchor = GridBagConstraints.WEST;
        c.insets.left = 10;
        // Column 1 takes all extra width (weightx 1) and sits 10 pixels right of the icon;
        // LABEL_WIDTH is the factory's width argument.
        panel.add(UiFactory.createTextArea(message, LABEL_WIDTH), c);

        return panel;
    }

    /*
     * Decodes an obfuscated string constant.
     */
    private static String xorDecode(String s) {
        // XORs each character with a key chosen by its index modulo 5, so the five keys repeat:
        // index 7 uses the index-2 key (7 % 5 = 2). Applying the routine twice returns the input.
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int index = 0; index < length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars);
    }

    ///////////////////////////////////////////
    // variables

    /** Label width. */
    private static final int LABEL_WIDTH = 300;

    /** Dialog title. */
    private static final String dialogTitle = Localizer.getInstance().getString("viewletfarm.title");

    /** Button names. */
    private static final String showDetailsText = Localizer.getInstance().getString(xorDecode(""));
    private static final String hideDetailsText = Localizer.getInstance().getString(xorDecode(""));

    // the error we are showing
    private AppException error;

    // ui controls
    private JButton detailsButton;
    private JScrollPane detailsPane;

};
