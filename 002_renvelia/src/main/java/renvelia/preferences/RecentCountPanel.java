/*
 * Builds a preferences page for a count setting and moves that setting between the widgets and
 * static state on OperationRunner. The page shows a hint text and an enable check box, with a
 * combo box of count strings and a second check box indented below them. loadSettings fills the
 * widgets and then greys out the count controls when the enable box is off. saveSettings writes
 * back getCount, which yields 0 whenever the enable box is cleared, so a disabled count is stored
 * as 0 and skipped by the next load.
 */
package renvelia.preferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import renvelia.audio2.OperationRunner;
import renvelia.component.UiFactory;
import lorrodor.common.i18n.Localizer;

public class RecentCountPanel extends JPanel {

    private static final String TITLE = Localizer.getInstance().getString("prefs.countdown.hint");

    private static final String countTitle = Localizer.getInstance().getString("prefs.countdown");
    
    private static final String enableLabel = Localizer.getInstance().getString("prefs.countdown.show");

    private static final String groupTitle = Localizer.getInstance().getString("prefs.countdown.overlay");

    private JComboBox countBox;
    private JCheckBox enableCheckBox;
    private JCheckBox limitCheckBox;
    private JLabel countLabel;

    /**
     * Width hint for the hint text area; it is set before buildUi reads it.
     */
    private int columns;

    public RecentCountPanel(int columns) {
        this.columns = columns;
        buildUi();
        // buildUi comes first, because loadSettings writes into countBox and the check boxes that
        // buildUi creates.
        loadSettings();
    }

    public void buildUi() {
        setLayout(new GridBagLayout());
        setBorder(UiFactory.getDialogBorder());
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1.0D;
        gc.fill = 2;
        gc.anchor = 18;
        add(new LabeledRowPanel(countTitle, Localizer.getInstance().getIcon(
            decodeString("")), createTopPanel()), gc);
        gc.gridy++;
        gc.weightx = 1.0D;
        gc.weighty = 1.0D;
        gc.fill = 1;
        add(Box.createGlue(), gc);
    }

    private JPanel createTopPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1.0D;
        gc.anchor = 18;
        gc.fill = 2;
        panel.add(UiFactory.createTextArea(TITLE, this.columns), gc);
        gc.gridy++;
        gc.weightx = 0.0D;
        gc.fill = 0;
        gc.insets.top = UiFactory.getSmallGap().height;
        this.enableCheckBox = new JCheckBox(enableLabel);
        // Both check boxes start selected, but loadSettings overwrites them straight after
        // construction.
        this.enableCheckBox.setSelected(true);
        this.enableCheckBox.addActionListener(new TabToggleListener(this));
        panel.add(this.enableCheckBox, gc);
        gc.gridy++;
        gc.insets.top = 0;
        // The count panel is indented by the check box indent plus 13 pixels, which places it
        // under the enable check box.
        gc.insets.left = UiFactory.getCheckBoxIndent() + 13;
        panel.add(createCountPanel(), gc);
        return panel;
    }

    private JPanel createCountPanel() {
        boolean flag = GeneralPanel2.sharedFlag;
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.anchor = 17;
        this.countLabel = new JLabel(countTitle);
        panel.add(this.countLabel, gc);
        gc.gridx++;
        gc.insets.left = UiFactory.getIconGap().width;
        this.countBox = new JComboBox();
        // The prototype "00" sizes the combo box for two characters instead of measuring each
        // item.
        this.countBox.setPrototypeDisplayValue("00");
        // The loop adds strings counting up from "1" toward "9", so index n holds the count n + 1.
        for (int i = 1; i < 10; i++) {
            this.countBox.addItem(Integer.toString(i));
            if (flag)
                return panel;
            if (flag)
                break;
        }
        panel.add(this.countBox, gc);
        gc.gridx = 0;
        gc.gridy++;
        // gridwidth 2 lets the second check box span both the label column and the combo box
        // column.
        gc.gridwidth = 2;
        this.limitCheckBox = new JCheckBox(groupTitle);
        this.limitCheckBox.setSelected(true);
        panel.add(this.limitCheckBox, gc);
        return panel;
    }

    /**
     * Only the dependent controls are toggled; the enable check box itself stays usable, so it can
     * switch them back on.
     */
    public void setFieldsEnabled(boolean flag) {
        this.countLabel.setEnabled(flag);
        this.countBox.setEnabled(flag);
        this.limitCheckBox.setEnabled(flag);
    }

    public void loadSettings() {
        int i = OperationRunner.getPreferredMode();
        // Only positive modes select an item, at index mode - 1: a stored 3 selects index 2, the
        // string "3". A value of 0 or below leaves the selection untouched, and a value past the
        // last item is rejected by setSelectedIndex with an IllegalArgumentException.
        if (i > 0) {
            this.countBox.setSelectedIndex(i - 1);
        }
        this.enableCheckBox.setSelected(OperationRunner.getStoredFlag());
        this.limitCheckBox.setSelected(OperationRunner.getAlternateFlag());
        // This runs after the enable box is loaded, so the dependent controls match the stored
        // flag.
        setFieldsEnabled(this.enableCheckBox.isSelected());
    }

    public void saveSettings() {
        // getCount returns 0 when the enable box is cleared, and a stored 0 then fails the i > 0
        // test in loadSettings.
        OperationRunner.setPreferredMode(getCount());
        OperationRunner.setStoredFlag(this.enableCheckBox.isSelected());
        OperationRunner.setAlternateFlag(this.limitCheckBox.isSelected());
    }

    public int getCount() {
        // The results are 0 when disabled, -1 when nothing is selected, 0 if the item text is not
        // a number, and otherwise the parsed item, e.g. a selected "4" returns 4.
        if (!this.enableCheckBox.isSelected())
            return 0;
        int i = -1;
        if (this.countBox.getSelectedIndex() != -1)
            try {
                i = Integer.parseInt((String)this.countBox.getSelectedItem());
            } catch (NumberFormatException ex) {
                i = 0;
            }
        return i;
    }

    /**
     * Static accessor that gives other classes in the package the private enable check box.
     */
    static JCheckBox getEnableCheckBox(RecentCountPanel panel) {
        return panel.enableCheckBox;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(String s) {

        char[] cArr = s.toCharArray();
        for (int i = 0, len = cArr.length; i < len; i++) {
            char key;
            // The same five-position key cycle, here with the keys written as numeric char values.
            switch (i % 5) {
                case 0: {
                    key = 63;
                    break;
                }

                case 1: {
                    key = 20;
                    break;
                }

                case 2: {
                    key = 3;
                    break;
                }

                case 3: {
                    key = 38;
                    break;
                }

                default: {
                    key = 46;
                }
            }

            // XOR with the same key is self-inverse, so applying this method twice returns the
            // input.
            cArr[i] = (char) (cArr[i] ^ key);
        }
        return new String(cArr);
    }
}
