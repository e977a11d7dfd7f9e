/*
 * Builds the spell-checking preferences page: a titled row holding a hint text, a locale combo box
 * and three check boxes, each wired to its own listener object. The constructor lays out the
 * widgets, fills them from the SpellingManager singleton, then registers the panel with the
 * StyleEditor settings, so each notifyChanged call refreshes the widgets through loadSettings. The
 * updating flag is raised only while such a refresh runs. It is exposed, together with the check
 * boxes, through package-level static accessors that take the panel as an argument.
 */
package renvelia.preferences;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import renvelia.command.UndoableAction;
import renvelia.command2.ChangeListener2;
import renvelia.component.UiFactory;
import renvelia.edit.SpellingManager;
import renvelia.edit.StyleEditor;
import lorrodor.common.i18n.Localizer;

public class GeneralPanel2 extends JPanel implements ChangeListener2 {
    /**
     * Each label string is looked up once, when the class is loaded, and these fields keep the
     * text returned at that moment.
     */
    public static final String LANGUAGE_LABEL =
        Localizer.getInstance().getString("prefs.spelling");

    public static final String languageTitle =
        Localizer.getInstance().getString("prefs.spelling.hint");

    public static final String displayTitle =
        Localizer.getInstance().getString(decodeString(""));

    public static final String firstOption =
        Localizer.getInstance().getString("prefs.spelling.uppercase");

    public static final String secondOption =
        Localizer.getInstance().getString("prefs.spelling.digits");

    public static final String thirdOption =
        Localizer.getInstance().getString("prefs.spelling.urls");

    public static final String fourthOption =
        Localizer.getInstance().getString(decodeString(""));

    /**
     * Width hint handed to UiFactory.createTextArea for the hint text; it is stored before buildUi
     * runs because createOptionsPanel reads it.
     */
    private int columns;

    private JComboBox languageBox;
    private JCheckBox firstCheckBox;
    private JCheckBox secondCheckBox;
    private JCheckBox thirdCheckBox;

    /**
     * True only while loadSettings copies manager values into the widgets; readable from outside
     * through isUpdating.
     */
    private boolean updating = false;
    public static boolean sharedFlag;

    public GeneralPanel2(int columns) {
        this.columns = columns;
        // buildUi must run first, because loadSettings dereferences languageBox and the three
        // check boxes, which stay null until createOptionsPanel creates them.
        buildUi();
        loadSettings();
        // Registered last, so change notifications arrive only once the widgets exist and hold the
        // current values; each notification reloads them through notifyChanged.
        StyleEditor.getInstance().getSettings().addListener(this);
    }

    public void buildUi() {
        boolean flag = GeneralPanel2.sharedFlag;
        setLayout(new GridBagLayout());
        setBorder(UiFactory.getDialogBorder());
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1.0D;
        // fill 2 is HORIZONTAL and anchor 18 is NORTHWEST, so the titled section stretches across
        // the width and hugs the top-left corner.
        gc.fill = 2;
        gc.anchor = 18;
        add(new LabeledRowPanel(LANGUAGE_LABEL, Localizer.getInstance().getIcon(
            decodeString("")), createOptionsPanel()), gc);
        gc.gridy++;
        gc.weightx = 1.0D;
        gc.weighty = 1.0D;
        // fill 1 (BOTH) with weighty 1 lets the glue soak up all spare height, which keeps the
        // section pinned to the top instead of centred.
        gc.fill = 1;
        add(Box.createGlue(), gc);

        if (flag)
            UndoableAction.buttonCount = ++(UndoableAction.buttonCount);
    }

    private JPanel createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1.0D;
        gc.anchor = 18;
        gc.fill = 2;
        panel.add(UiFactory.createTextArea(languageTitle, this.columns), gc);

        gc.gridy++;
        // weightx 0 and fill NONE keep the combo box and check boxes at their preferred width
        // rather than stretching like the hint text.
        gc.weightx = 0.0D;
        gc.fill = 0;
        gc.insets.top = UiFactory.getSmallGap().height;
        this.languageBox = new JComboBox();
        this.languageBox.setRenderer(new LocaleListRenderer(null));
        // Only the width of the minimum size is raised, to 150 pixels; the height stays at what
        // the combo box reports.
        Dimension minimumSize = this.languageBox.getMinimumSize();
        minimumSize.width = 150;
        this.languageBox.setMinimumSize(minimumSize);
        SpellingManager spellingManager = SpellingManager.getInstance();
        Vector vector = spellingManager.getInstalledLocales();
        this.languageBox.setModel(new DefaultComboBoxModel(vector));
        // The current locale is selected before the item listener is attached, so this initial
        // selection does not reach LocaleChangeListener.
        this.languageBox.setSelectedItem(spellingManager.getLocale());
        this.languageBox.addItemListener(new LocaleChangeListener(this));
        panel.add(this.languageBox, gc);
        gc.gridy++;
        gc.weightx = 0.0D;
        // The first check box gets a larger top gap to set it apart from the combo box; the next
        // two reset insets.top to 0 so they stack tightly.
        gc.insets.top = UiFactory.getLargeIconGap().height;
        this.firstCheckBox = new JCheckBox(firstOption);
        this.firstCheckBox.addActionListener(new FirstSettingListener(this));
        panel.add(this.firstCheckBox, gc);
        gc.gridy++;
        gc.insets.top = 0;
        this.secondCheckBox = new JCheckBox(secondOption);
        this.secondCheckBox.addActionListener(new SecondSettingListener(this));
        panel.add(this.secondCheckBox, gc);
        gc.gridy++;
        gc.insets.top = 0;
        this.thirdCheckBox = new JCheckBox(thirdOption);
        this.thirdCheckBox.addActionListener(new ThirdSettingListener(this));
        panel.add(this.thirdCheckBox, gc);
        return panel;
    }

    public void loadSettings() {
        // The flag brackets every widget update below; setSelectedItem fires item events when the
        // selection changes, and listeners that check isUpdating can tell those apart from user
        // input.
        this.updating = true;
        SpellingManager spellingManager = SpellingManager.getInstance();
        Locale locale = spellingManager.getLocale();
        this.languageBox.setSelectedItem(locale);
        this.firstCheckBox.setSelected(spellingManager.isIgnoreUppercase());
        this.secondCheckBox.setSelected(spellingManager.isIgnoreDigits());
        this.thirdCheckBox.setSelected(spellingManager.isIgnoreUrls());
        this.updating = false;
    }

    /**
     * Reached through ChangeListener2 once the constructor has registered the panel with the
     * StyleEditor settings; it rereads everything from SpellingManager.
     */
    public void notifyChanged() {
        loadSettings();
    }

    public void apply() {
    }

    /**
     * Static accessors that take the panel as a parameter give other classes in this package read
     * access to private state without instance getters.
     */
    static boolean isUpdating(GeneralPanel2 panel) {
        return panel.updating;
    }

    static JCheckBox getFirstCheckBox(GeneralPanel2 panel) {
        return panel.firstCheckBox;
    }

    static JCheckBox getSecondCheckBox(GeneralPanel2 panel) {
        return panel.secondCheckBox;
    }

    static JCheckBox getThirdCheckBox(GeneralPanel2 panel) {
        return panel.thirdCheckBox;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(String s) {

        // Works on a char array built from the input, and the result is a new String built from
        // that array.
        char[] cArr = s.toCharArray();

        for (int i = 0, len = cArr.length; i < len; i++) {
            char key;
            // The key cycles by position, so indices 0, 5 and 10 share one key value, while
            // indices 4, 9 and 14 fall to the default case.
            switch (i % 5) {
                case 0: {
                    key = '\n';
                    break;
                }

                case 1: {
                    key = '\u001e';
                    break;
                }

                case 2: {
                    key = '\b';
                    break;
                }

                case 3: {
                    key = '\'';
                    break;
                }

                default: {
                    key = 'g';
                }
            }
            // XOR with the same key is its own inverse, so running a result through this method
            // again restores the input.
            cArr[i] = (char) (cArr[i] ^ key);
        }
        return new String(cArr);
    }

   
}
