/*
 * Builds an OK/Cancel dialog that edits a ViewOptions object. It holds five mutually exclusive
 * mode radio buttons with one checkbox, six more checkboxes with three scope choices and a page
 * range, and two text fields beside a status label. loadSettings copies a ViewOptions into the
 * controls and keeps it, and cancel writes the controls back into that same object before calling
 * the base cancel. The status label is rebuilt from the selected mode's file suffix and the chosen
 * scope. The range fields are clamped to the source's page count whenever either field loses
 * focus. The static trackClicks flag changes how far the selection checks run.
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

import renvelia.command.UndoableAction;
import renvelia.component.OkCancelDialog;
import renvelia.component.TitledComponentPanel;
import renvelia.component.UiFactory;
import lorrodor.common.i18n.Localizer;

public class SettingsDialog extends OkCancelDialog implements ActionListener {

    private static final String emptyString = "";
    private static final String dialogTitle = Localizer.getInstance().getString("export.images.title");
    /**
     * Mode labels 0 to 4 pair with modeButton0 to modeButton4 and with start values 0 to 4 of
     * ViewOptions.
     */
    private static final String modeLabel0 = Localizer.getInstance().getString("export.images.jpeg");
    private static final String modeLabel1 = Localizer.getInstance().getString("export.images.tiff");
    private static final String modeLabel2 = Localizer.getInstance().getString("export.images.bmp");
    private static final String modeLabel3 = Localizer.getInstance().getString("export.images.png");
    private static final String modeLabel4 = Localizer.getInstance().getString("export.images.pdf");

    private static final String checkLabel0 = Localizer.getInstance().getString("export.images.index");
    private static final String groupTitle = Localizer.getInstance().getString("export.images.format");
    private static final String checkLabel1 = Localizer.getInstance().getString("export.images.notes");
    private static final String checkLabel2 = Localizer.getInstance().getString("export.images.fields");
    private static final String checkLabel3 = Localizer.getInstance().getString("export.images.cursor");
    private static final String checkLabel4 = Localizer.getInstance().getString("export.images.name");
    private static final String checkLabel5 = Localizer.getInstance().getString("export.images.footer");
    private static final String checkLabel6 = Localizer.getInstance().getString("export.images.clicks");

    private static final String scopeLabel0;

    private static final String scopeLabel1;

    private static final String rangeSeparator;

    private static final String scopeLabel2;
    private static final String scopeGroupTitle;
    private static final String separatorLabel;
    private static final String textGroupTitle;
    private static final String joiner;
    private static final String prefixText;

    private JRadioButton modeButton0;
    private JRadioButton modeButton1;
    private JRadioButton modeButton2;
    private JRadioButton modeButton3;
    private JRadioButton modeButton4;

    private JCheckBox optionCheckbox0;
    private JCheckBox optionCheckbox1;
    private JCheckBox optionCheckbox2;
    private JCheckBox optionCheckbox3;
    private JCheckBox optionCheckbox4;
    private JCheckBox optionCheckbox5;
    private JCheckBox optionCheckbox6;

    private JRadioButton scopeButton0;
    private JRadioButton scopeButton1;
    /**
     * These fields hold one-based page numbers while ViewOptions stores min and max zero-based;
     * loadSettings adds 1 and cancel subtracts 1.
     */
    private JTextField rangeStartField;
    private JTextField rangeEndField;
    private JRadioButton scopeButton2;

    private JTextField textField1;
    private JTextField textField2;

    private JLabel statusLabel;

    /**
     * Set by loadSettings; cancel writes back into this same object, and the status and clamp code
     * read its count and page source.
     */
    private ViewOptions settings;

    /**
     * Read at the start of cancel, createOptionPanel and updateStatusText. When false, the
     * labelled-block checks stop at the first selected button. When true, every check runs, and
     * createOptionPanel also increments UndoableAction.buttonCount.
     */
    public static boolean trackClicks;

    static {
        // Each of these final texts is assigned exactly once in this initialiser when the class
        // loads, after the directly initialised texts above.
        scopeLabel0 = Localizer.getInstance().getString("export.images.current");
        scopeLabel1 = Localizer.getInstance().getString("export.images.range");
        rangeSeparator = Localizer.getInstance().getString("export.images.to");
        scopeLabel2 = Localizer.getInstance().getString("export.images.all");
        scopeGroupTitle = Localizer.getInstance().getString("export.images.pages");
        separatorLabel = Localizer.getInstance().getString("export.images.plus");
        textGroupTitle = Localizer.getInstance().getString("export.images.names");
        joiner = Localizer.getInstance().getString("export.images.through");
        prefixText = Localizer.getInstance().getString("export.images.first");
    }

    public SettingsDialog(Frame parent) {
        super(parent, dialogTitle, true);
        // The OK button is relabelled with the dialog title text.
        getOkButton().setText(dialogTitle);
        invalidate();
    }

    /**
     * Must be called after the controls exist. settings is stored first because updateStatusText
     * and clampRange read its count and page source.
     */
    public void loadSettings(ViewOptions vo) {
        settings = vo;
        // The five buttons share a ButtonGroup, so at most one ends up selected; each start value
        // from 0 to 4 selects its matching button.
        modeButton0.setSelected(vo.getStart() == 0);
        modeButton1.setSelected(vo.getStart() == 1);
        modeButton2.setSelected(vo.getStart() == 2);
        modeButton3.setSelected(vo.getStart() == 3);
        modeButton4.setSelected(vo.getStart() == 4);
        optionCheckbox0.setSelected(vo.getShowGrid());
        optionCheckbox1.setSelected(vo.getSnapToGrid());
        optionCheckbox2.setSelected(vo.getAutoSave());
        optionCheckbox3.setSelected(vo.getWrapText());
        optionCheckbox4.setSelected(vo.getLockAspect());
        optionCheckbox5.setSelected(vo.getDebugMode());
        optionCheckbox6.setSelected(vo.getKeepBackup());
        scopeButton0.setSelected(vo.getEnd() == 0);
        scopeButton1.setSelected(vo.getEnd() == 1);
        scopeButton2.setSelected(vo.getEnd() == 2);
        // Zero-based min and max are shown one-based, so min 0 appears as "1". Both fields are
        // editable only when scope 1 is the stored choice.
        rangeStartField.setText(Integer.toString(vo.getMin() + 1));
        rangeStartField.setEnabled(vo.getEnd() == 1);
        rangeEndField.setText(Integer.toString(vo.getMax() + 1));
        rangeEndField.setEnabled(vo.getEnd() == 1);
        textField1.setText(vo.getLabel());
        textField2.setText(vo.getHint());
        // The status is built before clamping, so it shows the fields as loaded even if clampRange
        // then corrects them.
        updateStatusText();
        clampRange();
    }

    /**
     * Copies the controls back into settings and then delegates to the base cancel; with no
     * settings loaded, only the base cancel runs.
     */
    public void cancel() {
        boolean out = trackClicks;
        if (settings != null) {
            // With trackClicks false, the first selected button sets start and the break skips the
            // rest. With it true, every check runs, and because the ButtonGroup allows at most one
            // selection the outcome is the same. If no mode button is selected, start is left
            // unchanged.
            modes: {
                if (modeButton0.isSelected()) {
                    settings.setStart(0);
                    if (!out) {
                        break modes;
                    }
                }
                if (modeButton1.isSelected()) {
                    settings.setStart(1);
                    if (!out) {
                        break modes;
                    }
                }
                if (modeButton2.isSelected()) {
                    settings.setStart(2);
                    if (!out) {
                        break modes;
                    }
                }
                if (modeButton3.isSelected()) {
                    settings.setStart(3);
                    if (!out) {
                        break modes;
                    }
                }
                if (modeButton4.isSelected()) {
                    settings.setStart(4);
                }
            }
            settings.setShowGrid(optionCheckbox0.isSelected());
            settings.setSnapToGrid(optionCheckbox1.isSelected());
            settings.setAutoSave(optionCheckbox2.isSelected());
            settings.setWrapText(optionCheckbox3.isSelected());
            settings.setLockAspect(optionCheckbox4.isSelected());
            settings.setDebugMode(optionCheckbox5.isSelected());
            settings.setKeepBackup(optionCheckbox6.isSelected());
            scopes: {
                if (scopeButton0.isSelected()) {
                    settings.setEnd(0);
                    if (!out) {
                        break scopes;
                    }
                }
                if (scopeButton1.isSelected()) {
                    settings.setEnd(1);
                    // Min and max are written only for scope 1, converted back to zero-based:
                    // fields "3" and "7" store 2 and 6, and non-numeric text parses as 1 and
                    // stores 0.
                    settings.setMin(parseField(rangeStartField) - 1);
                    settings.setMax(parseField(rangeEndField) - 1);
                    if (!out) {
                        break scopes;
                    }
                }
                if (scopeButton2.isSelected()) {
                    settings.setEnd(2);
                }
            }
            // Both texts are stored exactly as typed.
            settings.setLabel(textField1.getText());
            settings.setHint(textField2.getText());
        }
        super.cancel();
    }

    /**
     * Stacks the three sections in one column; each stretches horizontally (fill 2) and anchors
     * north-west (18).
     */
    protected JComponent createMainPanel() {
        JPanel container = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.fill = 2;
        constraints.anchor = 18;
        container.add(createModePanel(), constraints);
        constraints.gridy++;
        // The top inset is set only after the first section is added, so it separates sections
        // instead of padding the top.
        constraints.insets.top = UiFactory.getButtonSpacing().height;
        container.add(createOptionPanel(), constraints);
        constraints.gridy++;
        container.add(createTextPanel(), constraints);
        return container;
    }

    protected JPanel createModePanel() {
        JPanel modePanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0;
        constraints.fill = 0;
        constraints.anchor = 17;
        // The group keeps the five mode buttons mutually exclusive; each button gets its own
        // listener, which receives this dialog.
        ButtonGroup group = new ButtonGroup();
        constraints.gridx = 0;
        constraints.gridy = 0;
        modeButton0 = new JRadioButton(modeLabel0);
        modeButton0.addActionListener(new DisableAListener(this));
        group.add(modeButton0);
        modePanel.add(modeButton0, constraints);
        constraints.gridx = 1;
        // Every button after the first gets a strut-width left gap, and the last one also takes
        // the spare width.
        constraints.insets = new Insets(0, UiFactory.getStrutWidth().width, 0, 0);
        modeButton1 = new JRadioButton(modeLabel1);
        modeButton1.addActionListener(new DisableAAltListener(this));
        group.add(modeButton1);
        modePanel.add(modeButton1, constraints);
        constraints.gridx = 2;
        modeButton2 = new JRadioButton(modeLabel2);
        modeButton2.addActionListener(new DisableAPlainListener(this));
        group.add(modeButton2);
        modePanel.add(modeButton2, constraints);
        constraints.gridx = 3;
        modeButton3 = new JRadioButton(modeLabel3);
        modeButton3.addActionListener(new DisableAOtherListener(this));
        group.add(modeButton3);
        modePanel.add(modeButton3, constraints);
        constraints.gridx = 4;
        constraints.weightx = 1;
        constraints.fill = 2;
        modeButton4 = new JRadioButton(modeLabel4);
        modeButton4.addActionListener(new EnableAListener(this));
        group.add(modeButton4);
        modePanel.add(modeButton4, constraints);
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.weightx = 0;
        constraints.fill = 0;
        // The checkbox sits on a second row spanning four columns under the mode buttons.
        constraints.gridwidth = 4;
        constraints.insets = new Insets(UiFactory.getFillerSize().height, 0, 0, 0);
        optionCheckbox0 = new JCheckBox(checkLabel0);
        modePanel.add(optionCheckbox0, constraints);
        return new TitledComponentPanel(groupTitle, modePanel, true);
    }

    protected JPanel createOptionPanel() {
        boolean out = trackClicks;
        JPanel optionPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0;
        constraints.fill = 0;
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.anchor = 17;
        constraints.gridx = 0;
        constraints.gridy = 0;
        optionCheckbox1 = new JCheckBox(checkLabel1);
        optionPanel.add(optionCheckbox1, constraints);
        constraints.gridx = 1;
        // Mutating the shared constraints after add is allowed because GridBagLayout copies them
        // on add, so only later components see the new inset.
        constraints.insets.left = UiFactory.getFillerSize().width;
        optionCheckbox2 = new JCheckBox(checkLabel2);
        optionPanel.add(optionCheckbox2, constraints);
        constraints.gridx = 2;
        constraints.weightx = 1;
        constraints.fill = 2;
        optionCheckbox3 = new JCheckBox(checkLabel3);
        optionPanel.add(optionCheckbox3, constraints);
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.weightx = 0;
        constraints.fill = 0;
        // For the second row, a top gap is added and the left inset is reset, so the row's first
        // checkbox lines up with the one above it.
        constraints.insets.top = UiFactory.getFillerSize().height;
        constraints.insets.left = 0;
        optionCheckbox4 = new JCheckBox(checkLabel4);
        optionPanel.add(optionCheckbox4, constraints);
        constraints.gridx = 1;
        constraints.insets.left = UiFactory.getFillerSize().width;
        optionCheckbox5 = new JCheckBox(checkLabel5);
        // This checkbox starts disabled; getDisabledCheckbox exposes it to other classes in the
        // package.
        optionCheckbox5.setEnabled(false);
        optionPanel.add(optionCheckbox5, constraints);
        constraints.gridx = 2;
        constraints.weightx = 1;
        constraints.fill = 2;
        optionCheckbox6 = new JCheckBox(checkLabel6);
        optionPanel.add(optionCheckbox6, constraints);
        ButtonGroup scopeGroup = new ButtonGroup();
        // The scope choices get their own grid, reusing the same constraints object after its
        // width, weight, fill, position and insets are reset.
        JPanel scopePanel = new JPanel(new GridBagLayout());
        constraints.gridwidth = 4;
        constraints.gridheight = 1;
        constraints.weightx = 0;
        constraints.fill = 0;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 0, 0, 0);
        scopeButton0 = new JRadioButton(scopeLabel0);
        scopeButton0.addActionListener(new DisableBothAltListener(this));
        scopePanel.add(scopeButton0, constraints);
        scopeGroup.add(scopeButton0);
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        // Rows after the first get a top gap of the strut height.
        constraints.insets.top = UiFactory.getStrutWidth().height;
        scopeButton1 = new JRadioButton(scopeLabel1);
        scopeButton1.addActionListener(new EnableBothListener(this));
        scopePanel.add(scopeButton1, constraints);
        scopeGroup.add(scopeButton1);
        constraints.gridx = 1;
        constraints.insets.left = UiFactory.getIconGap().width;
        // Three-column fields for one-based page numbers; leaving either field triggers a clamp
        // and then a status refresh through its focus listener.
        rangeStartField = new JTextField(3);
        rangeStartField.addFocusListener(new StartFieldFocusListener(this));
        scopePanel.add(rangeStartField, constraints);
        constraints.gridx = 2;
        scopePanel.add(new JLabel(rangeSeparator), constraints);
        constraints.gridx = 3;
        rangeEndField = new JTextField(3);
        rangeEndField.addFocusListener(new EndFieldFocusListener(this));
        scopePanel.add(rangeEndField, constraints);
        constraints.gridx = 0;
        constraints.gridy = 2;
        // Only the left inset is reset, so scopeButton2's row keeps the same top gap as the row
        // above.
        constraints.insets.left = 0;
        scopeButton2 = new JRadioButton(scopeLabel2);
        scopeButton2.addActionListener(new DisableBothListener(this));
        scopePanel.add(scopeButton2, constraints);
        scopeGroup.add(scopeButton2);
        // The wrapper stacks the checkbox grid over the scope grid, both anchored west (17)
        // without stretching.
        JPanel wrapper = new JPanel(new GridBagLayout());
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0.0D;
        constraints.fill = 0;
        constraints.anchor = 17;
        constraints.insets = new Insets(0, 0, 0, 0);
        wrapper.add(optionPanel, constraints);
        constraints.gridy = 1;
        constraints.insets = new Insets(UiFactory.getIconGap().height, 0, 0, 0);
        wrapper.add(scopePanel, constraints);
        TitledComponentPanel titledPanel = new TitledComponentPanel(scopeGroupTitle, wrapper, true);
        // Runs only if trackClicks was true when this method began.
        if (out) {
            UndoableAction.buttonCount++;
        }
        return titledPanel;
    }

    protected JPanel createTextPanel() {
        JPanel textPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        textPanel.setBorder(UiFactory.getFrameBorder());
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = 17;
        textField1 = new JTextField("");
        // Both fields share a 70-pixel width with the field's natural height, set as minimum and
        // preferred so the layout does not shrink them.
        Dimension dimension = new Dimension(70, textField1.getPreferredSize().height);
        textField1.setMinimumSize(dimension);
        textField1.setPreferredSize(dimension);
        textPanel.add(textField1, constraints);
        constraints.gridx = 1;
        // This left inset carries over to the second field and the status label too.
        constraints.insets.left = 3 + UiFactory.getIconGap().width;
        textPanel.add(new JLabel(separatorLabel), constraints);
        constraints.gridx = 2;
        textField2 = new JTextField("");
        textField2.setMinimumSize(dimension);
        textField2.setPreferredSize(dimension);
        textPanel.add(textField2, constraints);
        constraints.gridx = 3;
        // The status label takes all spare width; updateStatusText fills it.
        constraints.weightx = 1;
        constraints.fill = 2;
        statusLabel = new JLabel("");
        textPanel.add(statusLabel, constraints);
        return new TitledComponentPanel(textGroupTitle, textPanel, false, true);
    }

    /**
     * Returns 1 when the text is null or not a valid int, such as letters, blank text or a number
     * beyond int range. Other values are not range-checked, so "0" or "-4" come back as they are.
     */
    private int parseField(JTextField field) {
        String text = field.getText();
        int value = 1;
        if (text != null) {
            try {
                value = Integer.parseInt(text);
            } catch (NumberFormatException e) {
            }
        }
        return value;
    }

    /**
     * Maps the selected mode button to a file-name suffix, checking the buttons in order; the
     * fallback call runs only when none is selected.
     */
    private String currentModeLabel() {
        if (modeButton0.isSelected()) {
            return ".jpg";
        } else if (modeButton1.isSelected()) {
            return ".tif";
        } else if (modeButton2.isSelected()) {
            return ".bmp";
        } else if (modeButton3.isSelected()) {
            return ".png";
        } else {
            return modeButton4.isSelected() ? ".pdf" : xorDecrypt("");
        }
    }

    /**
     * Requires settings to be loaded. With trackClicks false, the first matching case writes the
     * label and returns. With it true no case returns, so the final text below replaces anything
     * set earlier.
     */
    private void updateStatusText() {
        boolean out = trackClicks;
        // For mode 4 only the suffix is shown, whatever the scope.
        if (modeButton4.isSelected()) {
            statusLabel.setText(currentModeLabel());
            if (!out) {
                return;
            }
        }
        if (scopeButton0.isSelected()) {
            // Scope 0 shows getCount() + 1 followed by the suffix; a count of 4 gives "5" and then
            // the suffix.
            statusLabel.setText(new StringBuffer().append(Integer.toString(settings.getCount() + 1)).append(currentModeLabel()).toString());
            if (!out) {
                return;
            }
        }
        // Scope 1 joins the two parsed field values with the localized word: fields "2" and "9"
        // give "2 ", joiner, " 9" and the suffix, and unparseable text shows as 1.
        if (scopeButton1.isSelected()) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(parseField(rangeStartField));
            buffer.append(" ");
            buffer.append(joiner);
            buffer.append(" ");
            buffer.append(parseField(rangeEndField));
            buffer.append(currentModeLabel());
            statusLabel.setText(buffer.toString());
            if (!out) {
                return;
            }
        }
        // Otherwise the prefix text, joiner and the source's page count are shown.
        StringBuffer buffer = new StringBuffer();
        buffer.append(prefixText);
        buffer.append(" ");
        buffer.append(joiner);
        buffer.append(" ");
        buffer.append(settings.getSource().getPageCount());
        buffer.append(currentModeLabel());
        statusLabel.setText(buffer.toString());
    }

    /**
     * Requires settings. Each field is clamped to the range 1 to page count, then start is lowered
     * to end if it is larger. With 10 pages, start "12" and end "4" become 4 and 4, and start "x"
     * becomes 1. A page count of 0 clamps both fields to 0.
     */
    private void clampRange() {
        int total = settings.getSource().getPageCount();
        int start = Math.min(Math.max(parseField(rangeStartField), 1), total);
        int end = Math.min(Math.max(parseField(rangeEndField), 1), total);
        int min = Math.min(start, end);
        // A field is rewritten only when its value changed, so valid text such as "03" is kept as
        // typed.
        if (parseField(rangeStartField) != min) {
            rangeStartField.setText(Integer.toString(min));
        }
        if (parseField(rangeEndField) != end) {
            rangeEndField.setText(Integer.toString(end));
        }
    }

    /**
     * These static accessors let other classes in the package, such as the two focus listeners,
     * reach a given dialog's private controls and helpers.
     */
    static JCheckBox getDisabledCheckbox(SettingsDialog dialog) {
        return dialog.optionCheckbox5;
    }

    static void refreshStatus(SettingsDialog dialog) {
        dialog.updateStatusText();
    }

    static JTextField getRangeEndField(SettingsDialog dialog) {
        return dialog.rangeEndField;
    }

    static JTextField getRangeStartField(SettingsDialog dialog) {
        return dialog.rangeStartField;
    }

    /**
     * Only clamps; callers refresh the status separately, as both focus listeners do right after
     * this call.
     */
    static void validateFields(SettingsDialog dialog) {
        dialog.clampRange();
    }

    // Decodes a string XORed with a repeating five-value key.
    private static String xorDecrypt(String s) {
        // XOR is self-inverse, so this routine also encodes; the key for each character is chosen
        // by i % 5.
        char[] chars = s.toCharArray();
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 0x26; break;
                case 1: key = 0x29; break;
                case 2: key = 0x3c; break;
                case 3: key = 0x36; break;
                default: key = 0x61; break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars);
    }
}
