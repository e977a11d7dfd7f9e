/*
 * Edits a ScanOptions value through a dialog with three groups: an output mode (two radio
 * buttons), a page range (current, from–to, or all) and two free-text fields, plus a label that
 * previews the chosen range. The build methods create every control, loadSettings keeps the bean
 * and copies its values into those controls, and cancel copies the controls back into the same
 * bean before delegating to the superclass. The bean's min and max are stored zero-based but shown
 * one-based in the range fields. Static package-level accessors let the listener objects, which
 * receive this dialog, reach the private fields and refresh logic.
 */
package renvelia.dialog;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import renvelia.component.OkCancelDialog;
import renvelia.component.TitledComponentPanel;
import renvelia.component.UiFactory;
import lorrodor.common.i18n.Localizer;

/**
 * Acts as its own ActionListener; the controls themselves get separate listener objects that are
 * handed this dialog.
 */
public class ExportDialog extends OkCancelDialog implements ActionListener {
    private static final String EMPTY = "";
    private static final String title = Localizer.getInstance().getString("export.sounds.title");
    private static final String firstModeLabel = Localizer.getInstance().getString("export.sounds.wav");
    private static final String secondModeLabel = Localizer.getInstance().getString("export.sounds.au");
    private static final String modeGroupTitle = Localizer.getInstance().getString("export.images.format");
    private static final String firstRangeTitle = Localizer.getInstance().getString(xorDecode(""));
    private static final String firstRangeLabel = Localizer.getInstance().getString("export.images.current");
    private static final String secondRangeLabel = Localizer.getInstance().getString("export.images.range");
    private static final String toLabel = Localizer.getInstance().getString("export.images.to");
    private static final String thirdRangeLabel = Localizer.getInstance().getString("export.images.all");
    private static final String rangeGroupTitle = Localizer.getInstance().getString("export.images.pages");
    private static final String pagesLabel = Localizer.getInstance().getString("export.images.plus");
    private static final String textGroupTitle = Localizer.getInstance().getString("export.images.names");
    private static final String separator = Localizer.getInstance().getString("export.images.through");
    private static final String prefix = Localizer.getInstance().getString("export.images.first");
    private JRadioButton firstModeButton;
    private JRadioButton secondModeButton;
    private JCheckBox optionCheckBox;
    private JRadioButton firstRangeButton;
    private JRadioButton secondRangeButton;
    private JTextField startField;
    private JTextField endField;
    private JRadioButton thirdRangeButton;
    private JTextField firstTextField;
    private JTextField secondTextField;
    private JLabel summaryLabel;
    /**
     * Null until loadSettings runs; cancel skips the write-back while it is null, but
     * updateSummary and clampRange dereference it without a check.
     */
    private ScanOptions settings;

    public ExportDialog(Frame frame) {
        super(frame, title, true);
        // The OK button reuses the dialog title as its caption.
        getOkButton().setText(title);
        invalidate();
    }

    /**
     * Must run after the build methods, because it dereferences the buttons and fields they
     * create; it then refreshes the preview label and clamps the range fields.
     */
    public void loadSettings(ScanOptions settingsBean) {
        settings = settingsBean;
        // Start selects the mode button and end selects the range button; values outside 0..1 or
        // 0..2 leave every button in that group unselected.
        firstModeButton.setSelected(settingsBean.getStart() == 0);
        secondModeButton.setSelected(settingsBean.getStart() == 1);
        firstRangeButton.setSelected(settingsBean.getEnd() == 0);
        secondRangeButton.setSelected(settingsBean.getEnd() == 1);
        thirdRangeButton.setSelected(settingsBean.getEnd() == 2);
        // Zero-based min and max become one-based text, e.g. min 0 shows "1"; the fields are
        // editable only while the from–to range (end 1) is chosen.
        startField.setText(Integer.toString(settingsBean.getMin() + 1));
        startField.setEnabled(settingsBean.getEnd() == 1);
        endField.setText(Integer.toString(settingsBean.getMax() + 1));
        endField.setEnabled(settingsBean.getEnd() == 1);
        firstTextField.setText(settingsBean.getLabel());
        secondTextField.setText(settingsBean.getHint());
        updateSummary();
        clampRange();
    }

    /**
     * Copies the dialog's state into the bean kept by loadSettings, then closes through the
     * superclass.
     */
    public void cancel() {
        // when set, every following option is checked instead of stopping at the first selected one
        boolean checkAll = SettingsDialog.trackClicks;
        if (settings != null) {
            // The labeled block lets break leave after the first selected button, so later buttons
            // are not checked unless checkAll is set.
            modeBlock: {
                if (firstModeButton.isSelected()) {
                    settings.setStart(0);
                    if (!checkAll) {
                        break modeBlock;
                    }
                }
                if (secondModeButton.isSelected()) {
                    settings.setStart(1);
                }
            }
            rangeBlock: {
                if (firstRangeButton.isSelected()) {
                    settings.setEnd(0);
                    if (!checkAll) {
                        break rangeBlock;
                    }
                }
                if (secondRangeButton.isSelected()) {
                    settings.setEnd(1);
                    // Converts the one-based field text back to zero-based, e.g. "3" stores 2;
                    // unparsable text parses as 1 and stores 0.
                    settings.setMin(parseFieldValue(startField) - 1);
                    settings.setMax(parseFieldValue(endField) - 1);
                    if (!checkAll) {
                        break rangeBlock;
                    }
                }
                if (thirdRangeButton.isSelected()) {
                    settings.setEnd(2);
                }
            }
            settings.setLabel(firstTextField.getText());
            settings.setHint(secondTextField.getText());
        }
        // Runs after the write-back, so the bean is updated before the superclass closes the
        // dialog.
        super.cancel();
    }

    protected JComponent createMainPanel() {
        // The three group panels stack in one column at rows 0 to 2, stretched horizontally (fill
        // 2) and pinned top-left (anchor 18).
        JPanel jpnl = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0d;
        gbc.weighty = 0.0d;
        gbc.fill = 2;
        gbc.anchor = 18;
        jpnl.add(buildModePanel(), gbc);
        gbc.gridy++;
        // Set after the first panel is added, so only the second and third panels get the top gap;
        // GridBagLayout copies the constraints on each add, so later edits don't affect earlier
        // components.
        gbc.insets.top = UiFactory.getButtonSpacing().height;
        jpnl.add(buildRangePanel(), gbc);
        gbc.gridy++;
        jpnl.add(buildTextPanel(), gbc);
        return jpnl;
    }

    protected JPanel buildModePanel() {
        JPanel innerPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0d;
        gbc.fill = 0;
        // Anchor 17 keeps each button at the west edge of its cell without stretching.
        gbc.anchor = 17;
        // The group makes the two mode buttons mutually exclusive.
        ButtonGroup modeGroup = new ButtonGroup();
        gbc.gridx = 0;
        gbc.gridy = 0;
        firstModeButton = new JRadioButton(firstModeLabel);
        firstModeButton.addActionListener(new OwnerActionListener(this));
        innerPanel.add(firstModeButton, gbc);
        modeGroup.add(firstModeButton);
        gbc.gridx = 1;
        gbc.insets = new Insets(0, UiFactory.getStrutWidth().width, 0, 0);
        secondModeButton = new JRadioButton(secondModeLabel);
        secondModeButton.addActionListener(new RefreshListener(this));
        modeGroup.add(secondModeButton);
        innerPanel.add(secondModeButton, gbc);
        return new TitledComponentPanel(modeGroupTitle, innerPanel, true);
    }

    protected JPanel buildRangePanel() {
        ButtonGroup group = new ButtonGroup();
        JPanel innerPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // The first row spans all four columns used by the from–to row below it.
        gbc.gridwidth = 4;
        gbc.gridheight = 1;
        gbc.weightx = 0.0d;
        gbc.fill = 0;
        gbc.anchor = 17;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(0, 0, 0, 0);
        firstRangeButton = new JRadioButton(firstRangeLabel);
        firstRangeButton.addActionListener(new DisableButtonsListener(this));
        innerPanel.add(firstRangeButton, gbc);
        group.add(firstRangeButton);
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        // The top gap set here stays in the shared constraints for every later row.
        gbc.insets.top = UiFactory.getStrutWidth().height;
        secondRangeButton = new JRadioButton(secondRangeLabel);
        secondRangeButton.addActionListener(new EnableButtonsListener(this));
        innerPanel.add(secondRangeButton, gbc);
        group.add(secondRangeButton);
        gbc.gridx = 1;
        // The left gap separates the start field, the label and the end field; it is reset to 0
        // before the third button, which sits in column 0.
        gbc.insets.left = UiFactory.getIconGap().width;
        startField = new JTextField(3);
        startField.addFocusListener(new FocusLostRefresh(this));
        innerPanel.add(startField, gbc);
        gbc.gridx = 2;
        innerPanel.add(new JLabel(toLabel), gbc);
        gbc.gridx = 3;
        endField = new JTextField(3);
        endField.addFocusListener(new FocusLostRevalidate(this));
        innerPanel.add(endField, gbc);
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.insets.left = 0;
        thirdRangeButton = new JRadioButton(thirdRangeLabel);
        thirdRangeButton.addActionListener(new DisableButtonsRefreshListener(this));
        innerPanel.add(thirdRangeButton, gbc);
        group.add(thirdRangeButton);
        // The inner grid is wrapped in a second panel anchored west with no stretching, so it
        // keeps its natural size inside the titled border.
        JPanel panel = new JPanel(new GridBagLayout());
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.0d;
        gbc.fill = 0;
        gbc.anchor = 17;
        gbc.insets = new Insets(0, 0, 0, 0);
        panel.add(innerPanel, gbc);
        return new TitledComponentPanel(rangeGroupTitle, panel, true);
    }

    protected JPanel buildTextPanel() {
        JPanel textPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        textPanel.setBorder(UiFactory.getFrameBorder());
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = 17;
        firstTextField = new JTextField(EMPTY);
        // Both text fields are fixed at 70 pixels wide at their natural height; setting the
        // minimum as well keeps the layout from shrinking them.
        Dimension size = new Dimension(70, firstTextField.getPreferredSize().height);
        firstTextField.setMinimumSize(size);
        firstTextField.setPreferredSize(size);
        textPanel.add(firstTextField, gbc);
        gbc.gridx = 1;
        gbc.insets.left = UiFactory.getIconGap().width + 3;
        textPanel.add(new JLabel(pagesLabel), gbc);
        gbc.gridx = 2;
        secondTextField = new JTextField(EMPTY);
        secondTextField.setMinimumSize(size);
        secondTextField.setPreferredSize(size);
        textPanel.add(secondTextField, gbc);
        gbc.gridx = 3;
        // Only the summary label takes spare width, so the fields and the label beside them keep
        // their sizes.
        gbc.weightx = 1.0d;
        gbc.fill = 2;
        summaryLabel = new JLabel(EMPTY);
        textPanel.add(summaryLabel, gbc);
        return new TitledComponentPanel(textGroupTitle, textPanel, false, true);
    }

    /**
     * Returns 1 for null text or text parseInt rejects, such as spaces, letters or values beyond
     * int range; "007" yields 7.
     */
    private int parseFieldValue(JTextField field) {
        String text = field.getText();
        int value = 1;
        if (text != null) {
            try {
                value = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                // non-numeric input keeps the default of 1
            }
        }
        return value;
    }

    /**
     * The suffix follows whichever mode button is selected and is appended to every summary text.
     */
    private String unitSuffix() {
        if (firstModeButton.isSelected()) {
            return ".wav";
        }
        return secondModeButton.isSelected() ? ".au" : xorDecode("");
    }

    /**
     * Requires settings to be set; each branch writes the label and returns unless checkAll is
     * set.
     */
    private void updateSummary() {
        boolean checkAll = SettingsDialog.trackClicks;
        if (firstRangeButton.isSelected()) {
            // The current-page choice shows the bean's count plus one, e.g. count 4 shows "5"
            // followed by the suffix.
            summaryLabel.setText(new StringBuffer().append(Integer.toString(settings.getCount() + 1)).append(unitSuffix()).toString());
            if (!checkAll) {
                return;
            }
        }
        if (secondRangeButton.isSelected()) {
            // The from–to choice shows the parsed field values, so non-numeric text appears as 1.
            summaryLabel.setText(new StringBuffer().append(parseFieldValue(startField)).append(" ").append(separator).append(" ").append(parseFieldValue(endField)).append(unitSuffix()).toString());
            if (!checkAll) {
                return;
            }
        }
        // Reached when neither of the first two buttons returned; it shows the prefix, the
        // separator and the source's page count.
        summaryLabel.setText(new StringBuffer().append(prefix).append(" ").append(separator).append(" ").append(settings.getSource().getPageCount()).append(unitSuffix()).toString());
    }

    // keeps both range fields within 1..pageCount and the start not after the end
    private void clampRange() {
        int pageCount = settings.getSource().getPageCount();
        // Each bound is forced into 1..pageCount; with pageCount 10, "12" becomes 10 and "abc"
        // becomes 1.
        int first = Math.min(Math.max(parseFieldValue(startField), 1), pageCount);
        int last = Math.min(Math.max(parseFieldValue(endField), 1), pageCount);
        // The start is lowered to the end if it is larger; start "8" and end "5" give start 5,
        // while the end keeps its clamped value.
        int start = Math.min(first, last);
        // Fields are rewritten only when the text differs from the clamped value, so valid input
        // stays as typed.
        if (parseFieldValue(startField) != start) {
            startField.setText(Integer.toString(start));
        }
        if (parseFieldValue(endField) != last) {
            endField.setText(Integer.toString(last));
        }
    }

    /**
     * Package-level entry points so listener classes given the dialog can reach its private
     * refresh, clamp and field members.
     */
    static void refreshSummaryOf(ExportDialog dialog) {
        dialog.updateSummary();
    }

    static JTextField getEndField(ExportDialog dialog) {
        return dialog.endField;
    }

    static JTextField getStartField(ExportDialog dialog) {
        return dialog.startField;
    }

    static void clampRangeOf(ExportDialog dialog) {
        dialog.clampRange();
    }

    // XORs each character with a repeating five-value key
    private static String xorDecode(String encrypted) {
        // Key slot i % 5 picks the value for character i; the output keeps the input length, and
        // applying the same XOR twice gives back the input.
        char[] buffer = encrypted.toCharArray();
        int length = buffer.length;
        for (int i = 0; i < length; i++) {
            int index = i;
            buffer[index] = (char) (buffer[index] ^ ((i % 5) != 0 ? ((i % 5) != 1 ? ((i % 5) != 2 ? ((i % 5) != 3 ? '#' : 'u') : 'r') : 24) : 30));
        }
        return new String(buffer);
    }
}
