package renvelia.options;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import renvelia.component.UiFactory;
import renvelia.export2.Scene;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.profile.SettingsNode;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.system.SystemInfo;

/**
 * A panel of option check boxes for a scene.
 */
public class OptionsPanel extends JPanel implements RecordEditor, ActionListener {

    private static String generalTitle = Localizer.getInstance().getString("options.play.general");
    private static String enableLabel = Localizer.getInstance().getString("options.play.loop");
    private static String sourceLabel = Localizer.getInstance().getString("options.play.autoPlay");
    private static String targetLabel = Localizer.getInstance().getString("options.play.autoAdvance");
    private static String mergeLabel = Localizer.getInstance().getString("options.play.links");
    private static String wrapLabel = Localizer.getInstance().getString("options.play.notes");
    private static String optionsTitle = Localizer.getInstance().getString("options.play.show");
    private static String sectionLabel = Localizer.getInstance().getString("options.play.show.hint");
    private static String caseLabel = Localizer.getInstance().getString("options.play.timer");
    private static String spellLabel = Localizer.getInstance().getString("options.play.clock");
    private static String trimLabel = Localizer.getInstance().getString("options.play.counter");
    private static String markLabel = Localizer.getInstance().getString("options.play.counter.visible");

    private JCheckBox sourceBox;
    private JCheckBox targetBox;
    private JCheckBox ignoreCaseBox;
    private JCheckBox mergeBox;
    private JCheckBox wrapBox;
    private JCheckBox caseBox;
    private JCheckBox spellBox;
    private JCheckBox trimBox;
    private JCheckBox markBox;
    private String selectedValue = unscramble("");
    private SettingsNode settingsStore;

    /**
     * Creates the panel.
     *
     * @param mainHeight height hint passed to the instruction text.
     */
    public OptionsPanel(int mainHeight) {
        super();

        setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();

        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1.0;
        gc.weighty = 0.0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridy++;

        add(createGeneralGroup(), gc);

        gc.gridy++;

        gc.insets = new Insets(UiFactory.getButtonSpacing().height,
                               0,
                               0,
                               0);
        add(createOptionsGroup(mainHeight), gc);

        // glue filler to take up remaining space
        gc.gridy++;

        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        add(Box.createGlue(), gc);
    }

    private JPanel createGeneralGroup() {
        JPanel groupPanel = new JPanel(new GridBagLayout());
        groupPanel.setBorder(UiFactory.getFrameBorder());

        // arrange controls in UI panel
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1.0;
        gc.weighty = 0.0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.HORIZONTAL;

        // add enable control
        sourceBox = new JCheckBox(enableLabel);
        groupPanel.add(sourceBox, gc);

        gc.gridy++;
        gc.insets.top = UiFactory.getStrutWidth().height;
        targetBox = new JCheckBox(sourceLabel);
        groupPanel.add(targetBox, gc);

        gc.gridy++;
        gc.insets.top = UiFactory.getStrutWidth().height;
        ignoreCaseBox = new JCheckBox(targetLabel);
        groupPanel.add(ignoreCaseBox, gc);

        // merge control is only shown when the system setting allows it
        mergeBox = new JCheckBox(mergeLabel);
        if (SystemInfo.getInstance().getBoolean(unscramble(""),
                                                true)) {
            gc.gridy++;
            gc.insets.top = UiFactory.getStrutWidth().height;
            groupPanel.add(mergeBox, gc);
        }

        gc.gridy++;
        wrapBox = new JCheckBox(wrapLabel);
        groupPanel.add(wrapBox, gc);

        // add group panel wrapper with a titled border
        JPanel rPanel = new JPanel(new BorderLayout());
        rPanel.setBorder(BorderFactory.createTitledBorder(generalTitle));
        rPanel.add(groupPanel, "Center");

        return rPanel;
    }

    public JPanel createOptionsGroup(int mainHeight) {
        // create slightly indented panel for controls
        JPanel groupPanel = new JPanel(new GridBagLayout());
        groupPanel.setBorder(UiFactory.getFrameBorder());

        // arrange controls in UI panel
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1.0;
        gc.weighty = 0.0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.HORIZONTAL;

        // add instruction label at top
        groupPanel.add(UiFactory.createTextArea(sectionLabel,
                                                mainHeight),
                       gc);

        gc.gridy++;
        gc.insets.top = 8;
        caseBox = new JCheckBox(caseLabel);
        caseBox.addActionListener(this);
        groupPanel.add(caseBox, gc);

        gc.gridy++;
        gc.insets.top = 0;
        spellBox = new JCheckBox(spellLabel);
        spellBox.addActionListener(this);
        groupPanel.add(spellBox, gc);

        gc.gridy++;
        trimBox = new JCheckBox(trimLabel);
        trimBox.addActionListener(this);
        groupPanel.add(trimBox, gc);

        gc.gridy++;
        markBox = new JCheckBox(markLabel);
        groupPanel.add(markBox, gc);

        // add group panel wrapper with a titled border
        JPanel rPanel = new JPanel(new BorderLayout());
        rPanel.setBorder(BorderFactory.createTitledBorder(optionsTitle));
        rPanel.add(groupPanel, "Center");

        return rPanel;
    }

    /**
     * Reads in scene properties to display in dialog for future edits.
     *
     * @param scene target scene for show.
     */
    public void load(Scene scene) {
        // first setup some display properties
        sourceBox.setSelected(scene.isModified());
        targetBox.setSelected(scene.isAutoPlay());
        ignoreCaseBox.setSelected(scene.isAutoAdvance());
        mergeBox.setSelected(scene.hasLinks());
        wrapBox.setSelected(scene.hasNotes());
        caseBox.setSelected(scene.hasTimer());
        spellBox.setSelected(scene.hasClock());
        trimBox.setSelected(scene.hasCounter());
        markBox.setSelected(scene.isCounterVisible());
        selectedValue = scene.getExportFormat();

        refreshEnabledState();
    }

    /**
     * Binds the settings store to this record editor so it can define when controls are enabled or disabled.
     *
     * @param storeScene scene whose settings define when a component is enabled/disabled.
     */
    public void bind(Scene storeScene) {
        // retain settings store
        this.settingsStore = storeScene.findSettings();

        refreshEnabledState();
    }

    /**
     * Write out scene properties for persistence.
     *
     * @param scene target scene for persistence.
     */
    public void save(Scene scene) {
        // save options
        scene.setModified(sourceBox.isSelected());
        scene.setHasLinks(mergeBox.isSelected());
        scene.setAutoPlay(targetBox.isSelected());
        scene.setAutoAdvance(ignoreCaseBox.isSelected());
        scene.setHasLinks(mergeBox.isSelected());
        scene.setHasNotes(wrapBox.isSelected());
        scene.setHasTimer(caseBox.isSelected());
        scene.setHasClock(spellBox.isSelected());
        scene.setHasCounter(trimBox.isSelected());
        scene.setCounterVisible(markBox.isSelected());
    }

    /**
     * Writes the check box states into the scene's settings attributes.
     *
     * @param scene target scene for persistence.
     */
    public void saveValue(Scene scene) {
        // get the scene's settings node
        SettingsNode rootNode = scene.findSettings();

        // get reference to attribute to update
        NodeAttribute attr = rootNode.findAttribute(unscramble(""));
        if (attr != null)
            attr.setValue(new Boolean(sourceBox.isSelected()));

        // get reference to attribute to update
        attr = rootNode.findAttribute(unscramble(""));
        if (attr != null)
            attr.setValue(new Boolean(targetBox.isSelected()));

        // get reference to attribute to update
        attr = rootNode.findAttribute(unscramble(""));
        if (attr != null)
            attr.setValue(new Boolean(ignoreCaseBox.isSelected()));

        // get reference to attribute to update
        attr = rootNode.findAttribute(unscramble(""));
        if (attr != null)
            attr.setValue(new Boolean(mergeBox.isSelected()));

        // get reference to attribute to update
        attr = rootNode.findAttribute(unscramble(""));
        if (attr != null)
            attr.setValue(new Boolean(wrapBox.isSelected()));

        // get reference to attribute to update
        attr = rootNode.findAttribute(unscramble(""));
        if (attr != null)
            attr.setValue(new Boolean(caseBox.isSelected()));

        // get reference to attribute to update
        attr = rootNode.findAttribute(unscramble(""));
        if (attr != null)
            attr.setValue(new Boolean(spellBox.isSelected()));

        // get reference to attribute to update
        attr = rootNode.findAttribute(unscramble(""));
        if (attr != null)
            attr.setValue(new Boolean(trimBox.isSelected()));

        // get reference to attribute to update
        attr = rootNode.findAttribute(unscramble(""));
        if (attr != null)
            attr.setValue(new Boolean(markBox.isSelected()));
    }

    /**
     * Accepts every scene.
     *
     * @param scene target scene for acceptance test.
     * @return always <code>true</code>.
     */
    public boolean isApplicable(Scene scene) {
        return true;
    }

    /**
     * Used to listen for check box changes and then dynamically enable/disable
     * other components.
     *
     * @param event the checkbox event that may trigger more action.
     */
    public void actionPerformed(ActionEvent event) {
        refreshEnabledState();
    }

    protected void refreshEnabledState() {
        // apply attribute state to component
        ProfileManager.updateComponent(settingsStore.findAttribute(unscramble("")), sourceBox);

        // apply attribute state to component
        ProfileManager.updateComponent(settingsStore.findAttribute(unscramble("")), targetBox);

        // apply attribute state to component
        ProfileManager.updateComponent(settingsStore.findAttribute(unscramble("")), ignoreCaseBox);

        // apply attribute state to component
        ProfileManager.updateComponent(settingsStore.findAttribute(unscramble("")), mergeBox);

        // apply attribute state to component
        ProfileManager.updateComponent(settingsStore.findAttribute(unscramble("")), wrapBox);

        // check which export type selected
        if (selectedValue != null && selectedValue.equals(unscramble(""))) {
            mergeBox.setEnabled(false);
            mergeBox.setSelected(true);
        }

        // apply attribute state to component
        ProfileManager.updateComponent(settingsStore.findAttribute(unscramble("")), caseBox);

        // apply attribute state to component
        ProfileManager.updateComponent(settingsStore.findAttribute(unscramble("")), spellBox);

        // apply attribute state to component
        ProfileManager.updateComponent(settingsStore.findAttribute(unscramble("")), trimBox);

        // apply attribute state to component
        ProfileManager.updateComponent(settingsStore.findAttribute(unscramble("")), markBox);

        // mark box is disabled and cleared unless the case, spell or trim box is selected
        if (!(caseBox.isSelected() ||
              spellBox.isSelected() ||
              trimBox.isSelected())) {
            markBox.setEnabled(false);
            markBox.setSelected(false);
        }
    }

    private static String unscramble(String str) {
        char[] chars = str.toCharArray();
        final int len = chars.length;
        for (int index = 0; index < len; index++) {
            final int key = index % 5;
            final int cipher;
            switch (key) {
                case 0:
                    cipher = 0x75;
                    break;
                case 1:
                    cipher = 0x1f;
                    break;
                case 2:
                    cipher = 0x4b;
                    break;
                case 3:
                    cipher = 0x5f;
                    break;
                default:
                    cipher = 0x73;
                    break;
            }
            chars[index] = (char) (chars[index] ^ cipher);
        }
        return new String(chars);
    }
}
