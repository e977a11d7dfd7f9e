/*
 * Shows a modal dialog where the user picks the family, style and size of a TextLabelShape's font
 * and edits its text, with a text field previewing the result. showFor builds one shared dialog on
 * first use, loads the target into it, shows it and returns the static confirmed flag. Choice and
 * toggle events feed applyFont, which rebuilds the preview's Font from all four controls. Only OK
 * copies the preview's text and font back to the target; Cancel just hides the dialog.
 */
package renvelia.edit;

import java.awt.Choice;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import renvelia.QMainApp;
import renvelia.shape.TextLabelShape;
import lorrodor.common.i18n.Localizer;

/**
 * Dialog for picking a font
 */
public class FontChooserDialog extends JDialog implements ActionListener, ItemListener {

    /**
     * Dialog instance
     */
    static FontChooserDialog instance;
    /**
     * Font selector component
     */
    private Choice fontFamilies;
    /**
     * Italic selector
     */
    private JToggleButton italicToggle;
    /**
     * Bold selector
     */
    private JToggleButton boldToggle;
    /**
     * Font size selector
     */
    private Choice sizeChoice;
    /**
     * Preview of selected font
     */
    private JTextField previewField;
    /**
     * Commit button
     */
    private JButton okButton;
    /**
     * Cancel button
     */
    private JButton cancelButton;
    /**
     * Font bearer
     */
    private TextLabelShape target;
    /**
     * Commit button label
     */
    static String okLabel = Localizer.getInstance().getString("button.ok");
    /**
     * Cancel button label
     */
    static String cancelLabel = Localizer.getInstance().getString("button.cancel");
    /**
     * Confirmation flag
     */
    static boolean confirmed;

    /**
     * Display the font chooser
     *
     * @param target
     * @return whether the choice was committed
     */
    public static boolean showFor(TextLabelShape target) {
        // The single dialog is created lazily and reused; each call reloads every control from the
        // new target through loadFont.
        if (instance == null) {
            instance = new FontChooserDialog(QMainApp.getMainWindow(), true);
        }

        instance.loadFont(target);
        // The flag is reset before show because show blocks on a modal dialog until OK or Cancel
        // calls hide. Without the reset, an earlier OK would leak into this call's result.
        confirmed = false;
        instance.show();

        return confirmed;
    }

    /**
     * Create a new dialog
     *
     * @param owner
     * @param modal
     */
    private FontChooserDialog(Frame owner, boolean modal) {
        super(owner, modal);

        // The controls must exist before loadFont runs, since it reads sizeChoice, the toggles and
        // previewField.
        buildUi();
    }

    /**
     * Load the given font into the preview
     *
     * @param target
     */
    public void loadFont(TextLabelShape target) {
        boolean atomic = StyleEditor.altMode;
        Font font = target.getFont();
        String size;
        int count = sizeChoice.getItemCount();

        // The target is kept so the OK branch of actionPerformed knows where to write back.
        this.target = target;
        // The preview takes the target's font directly, because the select calls below are
        // programmatic and do not fire item events that would rebuild it.
        previewField.setFont(font);
        previewField.setText(target.getText());
        italicToggle.setSelected(font.isItalic());
        boldToggle.setSelected(font.isBold());

        // Scans the size entries for the font's point size. For example, a 14-point font matches
        // the entry "14" at position 2. An odd size such as 13 matches nothing and leaves the
        // previous selection in place.
        for (int index = 0; index < count; ++index) {
            size = sizeChoice.getItem(index);
            int parsed = 0;

            try {
                parsed = Integer.parseInt(size);

                if (atomic) {
                    return;
                }
            } catch (NumberFormatException thrown) {
                // An unparsable entry is compared as zero
            }

            if (parsed == font.getSize()) {
                sizeChoice.select(index);

                if (!atomic) {
                    break;
                }
            }

            if (atomic) {
                break;
            }
        }

        fontFamilies.select(font.getFamily());
    }

    /**
     * Build the font chooser UI
     */
    private void buildUi() {
        boolean atomic = StyleEditor.altMode;
        JPanel mainPanel = new JPanel();
        JPanel toolBar = new JPanel();
        JPanel buttonBar = new JPanel();

        fontFamilies = new Choice();
        sizeChoice = new Choice();
        fontFamilies.addItemListener(this);
        sizeChoice.addItemListener(this);

        // The family list comes from the fonts installed on the local graphics environment, so it
        // varies between machines.
        String families[] = GraphicsEnvironment
                .getLocalGraphicsEnvironment()
                .getAvailableFontFamilyNames();
        boolean stopped = false;

        for (int index = 0; index < families.length; ++index) {
            fontFamilies.addItem(families[index]);

            if (atomic) {
                stopped = true;
                break;
            }
        }

        if (!stopped) {
            // A toggle's action command defaults to its text, and actionPerformed identifies the
            // toggles by comparing against these same localized strings.
            italicToggle = new JToggleButton(Localizer.getInstance().getString("font.italic"));
            boldToggle = new JToggleButton(Localizer.getInstance().getString("font.bold"));
            italicToggle.addActionListener(this);
            boldToggle.addActionListener(this);
        }

        // Adds the even sizes from 10 to 58: index 5 gives "10" and index 29 gives "58".
        for (int index = 5; index < 30; ++index) {
            sizeChoice.addItem(String.valueOf(index * 2));

            if (atomic) {
                return;
            }
        }

        sizeChoice.select(xorTransform(""));
        previewField = new JTextField(xorTransform(""));
        previewField.setPreferredSize(new Dimension(200, 80));
        // The buttons carry the static labels because actionPerformed tells them apart by
        // comparing the action command, which defaults to the button text, with okLabel and
        // cancelLabel.
        okButton = new JButton(okLabel);
        cancelButton = new JButton(cancelLabel);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        // Stacks the toolbar row, the preview and the button row vertically, separated by rigid
        // gaps.
        toolBar.setLayout(new BoxLayout(toolBar, BoxLayout.X_AXIS));
        toolBar.add(fontFamilies);
        toolBar.add(Box.createRigidArea(new Dimension(5, 0)));
        toolBar.add(italicToggle);
        toolBar.add(Box.createRigidArea(new Dimension(5, 0)));
        toolBar.add(boldToggle);
        toolBar.add(Box.createRigidArea(new Dimension(5, 0)));
        toolBar.add(sizeChoice);
        buttonBar.setLayout(new BoxLayout(buttonBar, BoxLayout.X_AXIS));
        buttonBar.add(okButton);
        buttonBar.add(Box.createRigidArea(new Dimension(5, 0)));
        buttonBar.add(cancelButton);
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        mainPanel.add(toolBar);
        mainPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        mainPanel.add(previewField);
        mainPanel.add(Box.createRigidArea(new Dimension(0, 20)));
        mainPanel.add(buttonBar);
        mainPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        getContentPane().add(mainPanel);
        setTitle(Localizer.getInstance().getString("font.title"));
        // pack sizes the dialog to the preferred sizes of its children, including the preview's
        // 200 by 80.
        pack();
    }

    /**
     * Process an action event
     *
     * @param event
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        boolean atomic = StyleEditor.altMode;

        if (event.getActionCommand().equals(cancelLabel)) {
            hide();

            if (!atomic) {
                return;
            }
        }
        if (event.getActionCommand().equals(okLabel)) {
            // Both the edited text and the preview's font go back to the target, so the preview
            // field is the only state the dialog carries over.
            target.setText(previewField.getText());
            target.setFont(previewField.getFont());
            confirmed = true;
            hide();

            if (!atomic) {
                return;
            }
        }
        // Either style toggle rebuilds the preview from the current family, size and both toggle
        // states.
        if (event.getActionCommand().equals(Localizer.getInstance().getString("font.italic"))
                || event.getActionCommand().equals(Localizer.getInstance().getString("font.bold"))) {
            applyFont(
                    fontFamilies.getSelectedItem(),
                    sizeChoice.getSelectedItem(),
                    italicToggle.isSelected(),
                    boldToggle.isSelected()
            );
        }
    }

    /**
     * Process an item event
     *
     * @param event
     */
    @Override
    public void itemStateChanged(ItemEvent event) {
        // Any change of family or size rebuilds the preview from all current settings, not just
        // the control that changed.
        applyFont(
                fontFamilies.getSelectedItem(),
                sizeChoice.getSelectedItem(),
                italicToggle.isSelected(),
                boldToggle.isSelected()
        );
    }

    /**
     * Apply the current settings to the preview
     */
    private void applyFont(String family, String size, boolean italic, boolean bold) {
        // The flags start at 0, which is Font.PLAIN. The ITALIC and BOLD bits are ORed in, so both
        // set gives BOLD | ITALIC, which is 3.
        int flags = 0;
        int parsed = 24;

        if (italic) {
            flags |= Font.ITALIC;
        }
        if (bold) {
            flags |= Font.BOLD;
        }

        // A size that is not a number, including null when nothing is selected, falls back to 24
        // points.
        try {
            parsed = Integer.parseInt(size);
        } catch (NumberFormatException thrown) {
            parsed = 24;
        }

        Font font = new Font(family, flags, parsed);

        previewField.setFont(font);
    }

    /**
     * Decode a string with a repeating XOR key
     *
     * @param text
     * @return the decoded string
     */
    private static String xorTransform(String text) {
        // Each character is XORed with a key chosen by its position modulo 5, so the five key
        // values repeat along the string. Because XOR is its own inverse, applying the method
        // twice returns the input.
        char[] chars = text.toCharArray();
        int key;

        for (int index = 0, flag = chars.length; index < flag; ++index) {
            int v = (int) chars[index];

            switch (index % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 4;
                    break;
            }

            chars[index] = (char) (v ^ key);
        }

        return new String(chars);
    }
} // End of FontChooserDialog class
