/*
 * Builds a wizard page for choosing what kind of capture to create, from a list of up to three
 * fixed entries, and which profile to use, from a combo box whose first entry carries no profile.
 * The constructor registers the panel with ProfileManager, each profile event rebuilds the type
 * list, and detach unregisters it. Choosing a combo entry makes that profile current, or reloads
 * the default for the first entry, while the refresh button imports viewlets and rebuilds the
 * combo. The updating flag stops the combo listener from reacting while the code itself sets the
 * selection. A stored setting that is present and disabled narrows the list to the one type it
 * names.
 */
package renvelia.capture;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

import renvelia.component.UiFactory;
import renvelia.profile.NodeAttribute;
import renvelia.profile.SettingsDocument;
import renvelia.profile.SettingsListener;
import renvelia.wizard.BaseButton;
import renvelia.wizard.ParentWindow;
import renvelia.viewletfarm.OfferStore;

import lorrodor.common.util.PlatformInfo;
import lorrodor.common.i18n.Localizer;

public class TargetSelectionPanel extends BaseButton implements ActionListener, SettingsListener {
    private static final String title = Localizer.getInstance().getString("capture.new.title");
    private static final String subtitle = Localizer.getInstance().getString("capture.new.subtitle");
    private static final String listLabel = Localizer.getInstance().getString("capture.new.header");
    private static final Icon listIcon = Localizer.getInstance().getIcon(decodeString(""));
    private static final String comboLabel = Localizer.getInstance().getString("profiles.header");
    private static final String refreshLabel = Localizer.getInstance().getString("profiles.refresh");
    private static final String defaultItemName = Localizer.getInstance().getString("profiles.all");
    /**
     * Extra left and right space used on a Mac; buildListPanel applies its left value to the
     * header text.
     */
    protected static Insets padding = PlatformInfo.isMac() ? new Insets(20, 15, 0, 15) : new Insets(0, 0, 0, 0);

    /**
     * The three fixed entries carry types 0, 1 and 2, which getSelectedType returns and which
     * selectType and refreshList match against.
     */
    private static final ListItem optionFirst = new ListItem(
            0,
            Localizer.getInstance().getIcon(decodeString("")),
            Localizer.getInstance().getString("capture.new.shots"),
            Localizer.getInstance().getString("capture.new.shots.hint")
    );

    private static final ListItem optionSecond = new ListItem(
            1,
            Localizer.getInstance().getIcon(decodeString("")),
            Localizer.getInstance().getString("capture.new.images"),
            Localizer.getInstance().getString("capture.new.images.hint")
    );

    private static final ListItem optionThird = new ListItem(
            2,
            Localizer.getInstance().getIcon(decodeString("")),
            Localizer.getInstance().getString("capture.new.blank"),
            Localizer.getInstance().getString("capture.new.blank.hint")
    );

    private DefaultListModel listModel;

    private JList targetList;

    private JComboBox targetCombo;

    private DefaultComboBoxModel comboModel;

    /**
     * True while setSelectedTarget changes the combo, so actionPerformed ignores the events this
     * causes.
     */
    private boolean updating;

    private JButton refreshButton;

    private JPanel buttonPanel;

    private ParentWindow owner;

    /**
     * Wrap width for the header text areas; the combo header is narrowed by the icon width plus a
     * gap.
     */
    private int width;

    /**
     * The listener is added first, and the models created by buildListPanel must exist before
     * refreshList and refreshCombo fill them; refreshCombo runs last so the current profile ends
     * up selected.
     */
    public TargetSelectionPanel(ExtendedScreenshotDialog _owner, int _wordWrap) {
        super(title, subtitle, null, true);
        owner = _owner;
        updating = false;
        width = _wordWrap;
        renvelia.profile.ProfileManager.addListener(this);
        buildListPanel();
        refreshList();
        refreshCombo();
    }

    public void detach() {
        renvelia.profile.ProfileManager.removeListener(this);
    }

    /**
     * Returns the type of the selected entry, or 0, the first entry's type, when nothing is
     * selected.
     */
    public int getSelectedType() {
        ListItem target = (ListItem) targetList.getSelectedValue();
        if (target != null)
            return target.getType();
        else
            return 0;
    }

    /**
     * With a zero flag, the list is scanned for the first entry of the requested type and that
     * entry is selected. If nothing matches, the selected index stays -1 and falls back to 0. For
     * example, a list holding only the type 2 entry, asked for type 0, ends with index 0 selected.
     */
    public void selectType(int _type) {
        int flag = ScreenshotDialog.stateFlag;
        int index = 0;
        while (index < listModel.getSize()) {
            ListItem item = (ListItem) listModel.getElementAt(index);
            if (flag != 0) {
                if (item.getType() == _type)
                    targetList.setSelectedIndex(0);
                return;
            }
            if (item.getType() == _type) {
                targetList.setSelectedIndex(index);
                break;
            }
            index++;
        }
        int selected = targetList.getSelectedIndex();
        if (selected == -1)
            targetList.setSelectedIndex(0);
    }

    /**
     * Returns null both when nothing is selected and for the first entry, whose option is null.
     */
    public SettingsDocument getSelectedTarget() {
        LabeledOption item = (LabeledOption) targetCombo.getSelectedItem();
        if (item == null)
            return null;
        else
            return item.getOption();
    }

    /**
     * A null target or the default profile maps to index 0; any other target is matched by name
     * rather than identity. For example, with entries [all, A, B], target B selects index 2, and
     * when no name matches the selection is left unchanged.
     */
    public void setSelectedTarget(SettingsDocument _target) {
        int flag = ScreenshotDialog.stateFlag;
        updating = true;
        if (_target == null || _target == renvelia.profile.ProfileManager.getDefault()) {
            targetCombo.setSelectedIndex(0);
            if (flag == 0) {
                updating = false;
                return;
            }
        }
        int index = 0;
        while (index < comboModel.getSize()) {
            SettingsDocument profile = ((LabeledOption) comboModel.getElementAt(index)).getOption();
            if (flag != 0)
                return;

            // The null check skips the first entry, whose option is null.
            if (profile != null && profile.getName().equals(_target.getName())) {
                targetCombo.setSelectedIndex(index);
                if (flag == 0)
                    break;
            }
            index++;
            if (flag != 0)
                break;
        }
        updating = false;
    }

    protected void buildListPanel() {
        int flag = ScreenshotDialog.stateFlag;
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = padding.left;
        panel.add(UiFactory.createTextArea(listLabel, width), gbc);
        gbc.gridy = 1;
        gbc.insets.top = UiFactory.getSmallGap().height;
        listModel = new DefaultListModel();
        targetList = new JList(listModel);
        targetList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        targetList.addMouseListener(new DoubleClickListener(this));
        // The renderer is built around the first entry, and its preferred size decides the size of
        // the scroll pane below.
        EntryCellRenderer renderer = new EntryCellRenderer(optionFirst);
        targetList.setCellRenderer(renderer);
        JScrollPane scrollPane = new JScrollPane(targetList);
        Dimension preferredSize = renderer.getPreferredSize();
        Insets insets = scrollPane.getInsets();
        // Tall enough to show three entries.
        Dimension desiredSize = new Dimension(
                preferredSize.width + insets.left + insets.right,
                preferredSize.height * 3 + insets.top + insets.bottom
        );
        // Preferred, minimum and current size are all set so the layout keeps three rows visible.
        // For example, a row 40 px high with 1 px insets gives 40 * 3 + 2 = 122 px.
        scrollPane.setPreferredSize(desiredSize);
        scrollPane.setMinimumSize(desiredSize);
        scrollPane.setSize(desiredSize);
        if (PlatformInfo.isMac())
            scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        gbc.insets.left = 0;
        panel.add(scrollPane, gbc);

        gbc.gridy = 2;
        gbc.insets.left = 6;
        gbc.insets.top = 20;
        gbc.insets.bottom = 6;
        buttonPanel = buildComboPanel();
        panel.add(buttonPanel, gbc);
        getContentPanel().add(panel, decodeString(""));
        // When the flag is nonzero, building the panel increments a static counter in
        // UndoableAction.
        if (flag != 0) {
            int count = renvelia.command.UndoableAction.buttonCount;
            count++;
            renvelia.command.UndoableAction.buttonCount = count;
        }
    }

    /**
     * Row 0 holds the icon and a header wrapped to width minus the icon width and the gap; for
     * example, 400 - (16 + 5) = 379. Row 1 holds the combo, the refresh button and glue that takes
     * the spare width, so the combo and button stay on the left.
     */
    protected JPanel buildComboPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        int gap = 5;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets.right = gap;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        JLabel icon = new JLabel(listIcon);
        panel.add(icon, gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.gridwidth = 3;
        gbc.insets.top = 3;
        gbc.insets.right = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(UiFactory.createTextArea(comboLabel, width - (icon.getPreferredSize().width + gap)), gbc);
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets.top = UiFactory.getSmallGap().height;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        comboModel = new DefaultComboBoxModel();
        targetCombo = new JComboBox(comboModel);
        targetCombo.addActionListener(this);
        // The prototype sets the combo's width to fit twenty X characters, whatever the profile
        // names are.
        targetCombo.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXXXX");
        panel.add(targetCombo, gbc);
        gbc.gridx = 2;
        gbc.insets.left = UiFactory.getRowGap();
        refreshButton = new JButton(refreshLabel);
        refreshButton.addActionListener(this);
        panel.add(refreshButton, gbc);
        gbc.gridx = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        panel.add(Box.createHorizontalGlue(), gbc);
        return panel;
    }

    /**
     * The combo row's visibility is checked again each time the panel is shown, and it appears
     * only when OfferStore reports it is available.
     */
    public void setVisible(boolean _flag) {
        super.setVisible(_flag);
        if (_flag)
            buttonPanel.setVisible(OfferStore.getInstance().isAvailable());
    }

    /**
     * The stored setting supplies the current type, and the first entry's type is used when it has
     * no value; its value must be an Integer. A value that is present but disabled limits the list
     * to the matching entry, and otherwise all three entries are added. For example, a disabled
     * value of 1 gives the list [second entry] with index 0 selected, while an enabled value of 1
     * gives all three with index 1 selected.
     */
    protected void refreshList() {
        int flag = ScreenshotDialog.stateFlag;
        listModel.removeAllElements();
        NodeAttribute option = renvelia.profile.ProfileManager.getEntry(decodeString(""), decodeString(""));
        int current = optionFirst.getType();
        if (option != null && option.getValue() != null)
            current = (Integer) option.getValue();
        if (option != null && option.getValue() != null && !option.getEnabled()) {
            if (current == optionFirst.getType()) {
                listModel.addElement(optionFirst);
                if (flag == 0) {
                    selectType(current);
                    return;
                }
            }
            if (current == optionSecond.getType()) {
                listModel.addElement(optionSecond);
                if (flag == 0) {
                    selectType(current);
                    return;
                }
            }
            if (current == optionThird.getType()) {
                listModel.addElement(optionThird);
                if (flag != 0) {
                    listModel.addElement(optionFirst);
                    listModel.addElement(optionSecond);
                    listModel.addElement(optionThird);
                }
            }
        } else {
            listModel.addElement(optionFirst);
            listModel.addElement(optionSecond);
            listModel.addElement(optionThird);
        }
        selectType(current);
    }

    /**
     * The first entry, which has the default name and a null profile, always comes first; one
     * entry per profile follows, then the current profile is selected through setSelectedTarget.
     */
    protected void refreshCombo() {
        int flag = ScreenshotDialog.stateFlag;
        comboModel.removeAllElements();
        comboModel.addElement(new LabeledOption(defaultItemName, null));
        // The profile collection is cast to a LinkedList of SettingsDocument without a check.
        for (SettingsDocument target : (LinkedList<SettingsDocument>) renvelia.profile.ProfileManager.getProfiles()) {
            comboModel.addElement(new LabeledOption(target.getName(), target));
            if (flag != 0)
                return;

            if (flag != 0)
                break;
        }

        setSelectedTarget(renvelia.profile.ProfileManager.getCurrent());
    }

    /**
     * A wait cursor is shown while importing. On failure the trace is printed, the message appears
     * in a warning dialog and the combo is left as it was. The finally block restores the default
     * cursor on both paths.
     */
    protected void reloadTargets() {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            renvelia.profile.ProfileManager.importViewlets();
            refreshCombo();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, ex.getMessage(), Localizer.getInstance().getString("command.failed.title"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Combo events are ignored while updating is set. Choosing the first entry, which has a null
     * profile, reloads the default profile instead of setting a current one.
     */
    public void actionPerformed(ActionEvent _event) {
        int flag = ScreenshotDialog.stateFlag;
        if (_event.getSource() == targetCombo) {
            if (updating)
                return;
            SettingsDocument profile = getSelectedTarget();
            if (profile == null) {
                renvelia.profile.ProfileManager.reloadDefault();
                if (flag != 0)
                    renvelia.profile.ProfileManager.setCurrent(profile);
            } else {
                renvelia.profile.ProfileManager.setCurrent(profile);
            }
            if (flag == 0)
                return;
        }
        if (_event.getSource() == refreshButton)
            reloadTargets();
    }

    /**
     * Any profile event rebuilds only the type list; the combo keeps its entries until the refresh
     * button is used.
     */
    public void onEvent(renvelia.profile.ProfileEvent _event) {
        refreshList();
    }

    /**
     * Gives other classes in the package access to the owner window.
     */
    static ParentWindow getOwner(TargetSelectionPanel _panel) {
        return _panel.owner;
    }

    /**
     * Works like the helper in HotkeyCapturePanel, but with its own five-character key that
     * repeats by position.
     */
    private static String decodeString(String s) {
        char ac[] = s.toCharArray();
        for (int i = 0, j = ac.length; i < j; i++)
            ac[i] = (char) (ac[i] ^ (i % 5 == 0 ? 'J' : i % 5 == 1 ? 'F' : i % 5 == 2 ? 'o' : i % 5 == 3 ? '#' : ':'));

        return new String(ac);
    }

}
