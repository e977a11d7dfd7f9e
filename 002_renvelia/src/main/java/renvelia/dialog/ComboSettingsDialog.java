/*
 * Builds an OK/Cancel dialog with one choice: a combo box of localized option texts, followed by a
 * unit label and a bold value label, all inside a titled border. The combo box and labels are only
 * created in createMainPanel, so selectIndex and getSelectedIndex work only after that panel
 * exists. The combo's action listener receives this dialog. Package-private static accessors
 * expose the value label and the option strings to other classes in the package. All display texts
 * are looked up once, when the class is loaded.
 */
package renvelia.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import renvelia.component.OkCancelDialog;
import renvelia.component.UiFactory;
import lorrodor.common.i18n.Localizer;

public class ComboSettingsDialog extends OkCancelDialog {

    /**
     * Texts are resolved through the shared Localizer during class initialisation and held in
     * final fields, so they stay fixed for the life of the class.
     */
    private static final String dialogTitle = Localizer.getInstance().getString("export.quality.title");
    private static final String comboLabelText = Localizer.getInstance().getString("export.quality.label");
    private static final String unitLabelText = Localizer.getInstance().getString("export.quality.compression");
    private static final String borderTitle = Localizer.getInstance().getString("export.quality.border");
    private static final String optionC = Localizer.getInstance().getString("export.quality.high");
    private static final String optionB = Localizer.getInstance().getString("export.quality.medium");
    private static final String optionA = Localizer.getInstance().getString("export.quality.low");
    /**
     * optionD is never added to the combo box; other code reaches it only through getOptionD.
     */
    private static final String optionD = Localizer.getInstance().getString("export.quality.none");
    private static final String optionE = Localizer.getInstance().getString("export.quality.maximum");

    private JLabel comboLabel;
    private JComboBox comboBox;
    private JLabel valueLabel;

    public ComboSettingsDialog(Frame parent) {
        super(parent, dialogTitle, true);
    }

    /**
     * Indexes 0 to 3 select optionA, optionB, optionC and optionE, in the order they are added.
     * JComboBox rejects an index below -1 or past the last item with an IllegalArgumentException.
     */
    public void selectIndex(int index) {
        comboBox.setSelectedIndex(index);
    }

    public int getSelectedIndex() {
        return comboBox.getSelectedIndex();
    }

    protected JComponent createMainPanel() {
        JPanel container = new JPanel(new GridBagLayout());
        container.setBorder(UiFactory.getFrameBorder());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        // 17 is GridBagConstraints.WEST and fill 0 is NONE, so the label keeps its preferred size
        // at the left of its cell.
        constraints.anchor = 17;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0;
        constraints.fill = 0;
        constraints.insets = new Insets(0, 0, 0, 0);
        comboLabel = new JLabel(comboLabelText);
        container.add(comboLabel, constraints);
        constraints.gridx = 1;
        constraints.insets = new Insets(0, UiFactory.getIconGap().width, 0, 0);
        comboBox = new JComboBox();
        // Adding the first item to an empty JComboBox selects it, which matches valueLabel
        // starting out with optionA.
        comboBox.addItem(optionA);
        comboBox.addItem(optionB);
        comboBox.addItem(optionC);
        comboBox.addItem(optionE);
        comboBox.addActionListener(new ComboTextListener(this));
        container.add(comboBox, constraints);
        // gridx changes but the insets carry over from the combo box, so the unit label gets the
        // same left gap.
        constraints.gridx = 2;
        container.add(new JLabel(unitLabelText), constraints);
        constraints.gridx = 3;
        // Only the last column has weight and horizontal fill (2), so it takes all extra width
        // while the first three columns stay at their preferred size.
        constraints.weightx = 1;
        constraints.fill = 2;
        valueLabel = new JLabel(optionA);
        Font font = valueLabel.getFont();
        // Style 1 is Font.BOLD; the font name and size are kept from the label's default font.
        valueLabel.setFont(new Font(font.getFontName(), 1, font.getSize()));
        // A fixed preferred size keeps the column width the same whatever text the label currently
        // shows.
        valueLabel.setPreferredSize(new Dimension(50, 20));
        container.add(valueLabel, constraints);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder(borderTitle));
        // "Center" is BorderLayout.CENTER, so the bordered wrapper stretches the grid panel to its
        // full area.
        panel.add(container, "Center");
        return panel;
    }

    static String getOptionC() {
        return optionC;
    }

    /**
     * Takes the dialog explicitly, so package classes holding a reference can reach its private
     * label.
     */
    static JLabel getValueLabel(ComboSettingsDialog dialog) {
        return dialog.valueLabel;
    }

    static String getOptionB() {
        return optionB;
    }

    static String getOptionA() {
        return optionA;
    }

    static String getOptionD() {
        return optionD;
    }

    // Decodes a string XORed with a repeating five-value key.
    private static String xorDecrypt(String s) {
        // XOR is its own inverse, so running the routine on its output restores the input; the key
        // for each character is chosen by i % 5.
        char[] chars = s.toCharArray();
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 0x15; break;
                case 1: key = 0x39; break;
                case 2: key = 0x2a; break;
                case 3: key = 0x01; break;
                default: key = 0x2f; break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars);
    }
}
