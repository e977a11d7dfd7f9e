/*
 * Adds a single text row above the inherited value-item controls and hands that text to an
 * optional FindDialogAction. loadSettings lets the base class fill its controls, then replaces the
 * field's text with StyleEditor's selected text. cancel applies the base settings first and then
 * passes the edited item and the field text to the listener. accept asks the listener to return
 * focus to the editor.
 */
package renvelia.component;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renvelia.command2.FindDialogAction;
import renvelia.edit.StyleEditor;
import renvelia.item.ValueItem;
import lorrodor.common.i18n.Localizer;

/**
 *  Configuration dialog for an item with an editable text field.
 */
public class TextConfigDialog extends ConfigDialog {

    /**
     * Localized once at class initialization, like the base class texts.
     */
    protected static final String labelText = Localizer.getInstance().getString("text.link.text");

    protected String initialText = "";

    protected JTextField valueField;
    
    private FindDialogAction listener;
    
    /**
     * The string argument becomes the text field's initial contents; no listener is set, so cancel
     * and accept do only the base work.
     */
    public TextConfigDialog(Frame owner, boolean modal, String title) {
        this(owner, modal, title, null);
    }

    public TextConfigDialog(Frame owner, boolean modal, String text, FindDialogAction listener) {
        super(owner, modal);
        initialText = text;
        this.listener = listener;
    }

    @Override
    protected JComponent createMainPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        panel.add(new JLabel(labelText + ""), constraints);

        /* add the textfield for the text */
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // GridBagLayout copies the constraints on add, so this left gap applies only to the text
        // field and is reset to 0 for the next row.
        constraints.insets.left = UiFactory.getIconGap().width;
        valueField = new JTextField(initialText);
        panel.add(valueField, constraints);

        /* add the remainder of the content */
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets.left = 0;
        constraints.gridwidth = 2;

        // The inherited three-row panel spans both columns of this grid, under the label and the
        // field.
        panel.add(super.createMainPanel(), constraints);

        return panel;
    }

    @Override
    public void loadSettings(ValueItem value) {
        super.loadSettings(value);

        // Replaces the initialText or any earlier text every time settings are loaded.
        valueField.setText(StyleEditor.getInstance().getSelectedText2());
    }

    @Override
    public void cancel() {
        super.cancel();
        
        if(listener != null) {
            // Runs after the base cancel, including when that method stopped at its empty-value
            // warning.
            listener.applyText(settings, valueField.getText());
        }
    }
    
    public void accept()
    {
        super.accept();
        if(listener != null) {
            listener.focusEditor();
        }
    }

    /**
     * Same position-keyed XOR scheme as the base class, with its own five keys.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int index = i;
            char c = chars[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        return new String(chars);
    }
    
}
