/*
 * Builds an options panel with two titled sections: a combo box of locales from LocaleRegistry,
 * and an info section with three disabled fields, filled from a bundle for the chosen locale, next
 * to three editable tag-line fields. The constructor builds both sections before calling
 * applyLocale, which writes into the disabled fields and so needs them to exist. The combo gets a
 * LocaleItemListener that holds this panel, and other classes in the package can reach applyLocale
 * through the static updateLocale. load resolves the scene's locale to an item of the combo and
 * fills the tag lines, save writes both back, and bind and saveValue connect the combo to a
 * settings attribute.
 */
package renvelia.options;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

import renvelia.component.UiFactory;
import renvelia.export2.Scene;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import lorrodor.common.util.StringUtils;
import lorrodor.common.i18n.LocaleManager;
import lorrodor.common.i18n.Localizer;

/**
 * A panel for viewing and editing the locale and tag lines of a scene.
 * 
 */
public class LocaleInfoPanel
        extends JPanel
        implements RecordEditor {

    /**
     * These labels are looked up once when the class initializes, in the application's language,
     * no matter which locale the combo later selects.
     */
    private static final String localeBorderTitle = Localizer.getInstance().getString(
            "options.lang.title");
    private static final String localeLabel = Localizer.getInstance().getString(
            "options.lang.hint");
    private static final String infoBorderTitle = Localizer.getInstance().getString(
            "options.lang.info");
    private static final String infoPanelTitle = Localizer.getInstance().getString(
            "options.lang.info.hint");
    private static final String infoLabelText = Localizer.getInstance().getString(
            "options.lang.info.label");

    /** The current locale bundle (defaults to main bundle) */
    private Localizer currentBundle;

    /** The locale combo box */
    private JComboBox localeCombo;

    /** The information label */
    private JLabel infoLabel;

    /** The first read-only localized field */
    private JTextField nameField;

    /** The second read-only localized field */
    private JTextField codeField;

    /** The third read-only localized field */
    private JTextField shortNameField;

    /** The field for the scene's third tag line */
    private JTextField primaryField;

    /** The field for the scene's tag line */
    private JTextField secondaryField;
    
    /** The field for the scene's second tag line */
    private JTextField tertiaryField;

    /**
     * Constructs a new editor panel.
     *
     * @param labelWidth The sizing of the component
     */
    public LocaleInfoPanel(int labelWidth) {
        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        // gridy is incremented before the first add, so the locale section goes in row 1 and the
        // info section in row 2, and no component occupies row 0.
        constraints.gridy++;
        add(createLocalePanel(labelWidth), constraints);

        constraints.gridy++;
        // This changes the default Insets of the constraints in place; GridBagLayout copies the
        // constraints on add, so only later components get this gap.
        constraints.insets.top = UiFactory.getButtonSpacing().height;
        add(createInfoPanel(labelWidth), constraints);
        
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        add(Box.createGlue(), constraints);
        
        // This must come after createInfoPanel, because applyLocale writes to nameField, codeField
        // and shortNameField; the panel starts with the LocaleManager's current locale.
        applyLocale(LocaleManager.getInstance().getLocale());
    }

    /**
     * Creates the locale panel, which is used to choose the locale of
     * the scene.
     *
     * @param labelWidth The sizing of the component
     */
    public JPanel createLocalePanel(int labelWidth) {
        boolean reversed = Settings.debugMode;

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        panel.setBorder(UiFactory.getFrameBorder());
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(UiFactory.createTextArea(localeLabel, labelWidth), constraints);

        localeCombo = new JComboBox();
        localeCombo.setRenderer(new LocaleCellRenderer(null));

        // Adds the locales LocaleRegistry reports, in its iteration order, as Locale objects that
        // load and save cast back.
        for (Iterator i = LocaleRegistry.getInstance().getAvailableLocales().iterator();
                i.hasNext(); ) {
            Locale locale = (Locale) i.next();
            if (reversed) break;
            localeCombo.addItem(locale);
        }

        // The preferred size is measured after the items are added, so the extra 80 pixels go on
        // top of the width the items need.
        Dimension comboDim = localeCombo.getPreferredSize();
        comboDim.width += 80;
        localeCombo.setPreferredSize(comboDim);
        // The listener is added after filling, so the selection that addItem makes while filling
        // does not reach it, which happens before the info fields exist.
        localeCombo.addItemListener(new LocaleItemListener(this));

        constraints.gridy++;
        constraints.weightx = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;

        constraints.fill = GridBagConstraints.NONE;
        constraints.insets.top = UiFactory.getSmallGap().height;
        panel.add(localeCombo, constraints);

        // The bordered panel is wrapped in a BorderLayout container whose titled border gives the
        // section its heading; the constructor adds that container.
        JPanel container = new JPanel(new BorderLayout());
        container.setBorder(BorderFactory.createTitledBorder(localeBorderTitle));
        container.add(panel, "Center");

        return container;
    }

    /**
     * Applies the specified locale.
     *
     * @param locale The locale to apply
     */
    private void applyLocale(Locale locale) {
        // For the application's current locale, the shared Localizer instance is reused as the
        // bundle.
        if (locale.equals(LocaleManager.getInstance().getLocale())) {
            currentBundle = Localizer.getInstance();

            if (!Settings.debugMode) {
                nameField.setText(currentBundle.getString(decodeString("")));
                codeField.setText(currentBundle.getString(decodeString("")));
                shortNameField.setText(currentBundle.getString(decodeString("")));
                return;
            }
        }

        // For any other locale, a new Localizer is built on each call and given the shared
        // instance's primary and secondary sources, so the same resources are read in the chosen
        // locale.
        currentBundle = new Localizer(locale);
        currentBundle.addSource(Localizer.getInstance().getPrimarySource());
        currentBundle.addSource(Localizer.getInstance().getSecondarySource());

        // The disabled fields show the strings the new bundle returns for the keys decodeString
        // yields, which lets the user see text in the chosen locale.
        nameField.setText(currentBundle.getString(decodeString("")));
        codeField.setText(currentBundle.getString(decodeString("")));
        shortNameField.setText(currentBundle.getString(decodeString("")));
    }

    /**
     * Creates the information panel to display locale information.
     *
     * @param labelWidth The sizing of the component
     */
    private Component createInfoPanel(int labelWidth) {
        // The grid has two columns: column 0 holds the title, the label and the three read-only
        // fields, and column 1 holds the tag-line fields in rows 2 to 4, so each read-only field
        // sits beside one editable field.
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        // gridwidth 2 lets the title text and the label span both columns.
        constraints.gridwidth = 2;
        constraints.weightx = 1.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        panel.add(UiFactory.createTextArea(infoPanelTitle, labelWidth), constraints);

        constraints.gridy++;
        constraints.insets.top = UiFactory.getSmallGap().height;
        infoLabel = new JLabel(infoLabelText);
        panel.add(infoLabel, constraints);

        constraints.gridy++;
        constraints.gridwidth = 1;
        // Weights 0.1 here and 0.9 in column 1 split any extra width one to nine in favour of the
        // editable fields.
        constraints.weightx = 0.1;
        constraints.insets.top = UiFactory.getSmallGap().height;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        nameField = new JTextField();
        // Disabled so the sample text cannot be edited; save never reads these three fields.
        nameField.setEnabled(false);
        panel.add(nameField, constraints);

        constraints.gridy++;
        constraints.insets.top = UiFactory.getSectionSpacer().height;
        codeField = new JTextField();
        codeField.setEnabled(false);
        panel.add(codeField, constraints);

        constraints.gridy++;
        shortNameField = new JTextField();
        shortNameField.setEnabled(false);
        panel.add(shortNameField, constraints);

        // Goes back to row 2 for the second column; insets.left is set only from here on, so the
        // column 0 fields added earlier have no left gap.
        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.weightx = 0.9;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets.top = UiFactory.getSmallGap().height;
        constraints.insets.left = UiFactory.getSectionSpacer().width;
        // primaryField holds the scene's third tag line, secondaryField its first and
        // tertiaryField its second, and load and save keep this mapping.
        primaryField = new JTextField();
        panel.add(primaryField, constraints);
        
        constraints.gridy++;
        constraints.insets.top = UiFactory.getSectionSpacer().height;
        secondaryField = new JTextField();
        panel.add(secondaryField, constraints);
        
        constraints.gridy++;
        constraints.insets.top = UiFactory.getSectionSpacer().height;
        tertiaryField = new JTextField();
        panel.add(tertiaryField, constraints);

        panel.setBorder(new CompoundBorder(
                new TitledBorder(infoBorderTitle),
                UiFactory.getFrameBorder()));

        return panel;
    }

    /**
     * Loads configuration properties from a base object.
     *
     * @param base The object to load from
     */
    public void load(Scene base) {
        boolean reversed = Settings.debugMode;

        // A null scene locale becomes the application locale; an unsupported one is replaced by
        // what LocaleManager.findSupportedLocale returns, and if that is still unsupported, by the
        // application locale.
        Locale locale = base.getLocale();
        if (locale == null) {
            locale = LocaleManager.getInstance().getLocale();
        }

        if (!LocaleRegistry.getInstance().isSupported(locale)) {
            locale = LocaleManager.getInstance().findSupportedLocale(locale);

            if (!LocaleRegistry.getInstance().isSupported(locale)) {
                locale = LocaleManager.getInstance().getLocale();
            }
        }

        // found becomes true when the loop matches an item of the combo; if it stays false,
        // English is selected instead.
        boolean found = false;
        for (int i = 0; i < localeCombo.getItemCount(); i++) {
            Locale item = (Locale) localeCombo.getItemAt(i);
            found = item.equals(locale);
            if (reversed) break;
            if (found) {
                break;
            }
        }

        if (!found) {
            locale = Locale.ENGLISH;
        }

        // On a change of selection, setSelectedItem fires item events to the combo's listener.
        localeCombo.setSelectedItem(locale);

        String tagLine3 = base.getTagLine3();
        // When StringUtils.isEmpty reports a tag line empty, the field is cleared, so text from a
        // previously loaded scene does not remain.
        if (!StringUtils.isEmpty(tagLine3)) {
            primaryField.setText(tagLine3);
        } else {
            primaryField.setText("");
        }
        
        String tagLine = base.getTagLine();
        if (!StringUtils.isEmpty(tagLine)) {
            secondaryField.setText(tagLine);
        } else {
            secondaryField.setText("");
        }
        
        String tagLine2 = base.getTagLine2();
        if (!StringUtils.isEmpty(tagLine2)) {
            tertiaryField.setText(tagLine2);
        } else {
            tertiaryField.setText("");
        }
    }

    /**
     * Binds view components from a base object.
     *
     * @param base The object to bind
     */
    public void bind(Scene base) {
        NodeAttribute attribute =
                base.findSettings().findAttribute(decodeString(""));

        // ProfileManager links the combo to the attribute found in the scene's settings.
        ProfileManager.updateComponent(attribute, localeCombo);
        // The combo is enabled only when it offers more than one locale, since a single entry
        // leaves nothing to choose.
        localeCombo.setEnabled(localeCombo.getItemCount() > 1);
    }

    /**
     * Saves configuration properties to a base object.
     *
     * @param base The object to save to
     */
    public void save(Scene base) {
        // The combo holds only Locale items, so the selected item is cast and stored as it is.
        base.setLocale((Locale) localeCombo.getSelectedItem());
        base.setTagLine3(primaryField.getText());
        base.setTagLine(secondaryField.getText());
        base.setTagLine2(tertiaryField.getText());
    }

    /**
     * Saves the selected locale to the base object's attribute, if there
     * is one.
     *
     * @param base The object to save to
     */
    public void saveValue(Scene base) {
        NodeAttribute attribute =
                base.findSettings().findAttribute(decodeString(""));

        if (attribute != null) {
            // The attribute gets the locale's toString form, for example "en_US" for US English,
            // rather than the Locale object.
            attribute.setValue(
                    ((Locale) localeCombo.getSelectedItem()).toString());
        }
    }

    /**
     * Returns true if this editor is applicable to the specified base
     * object.
     *
     * @param base The object to evaluate
     */
    public boolean isApplicable(Scene base) {
        // The panel applies to every scene and does not inspect base.
        return true;
    }

    /**
     * Applies the specified locale to the given panel.
     */
    static void updateLocale(LocaleInfoPanel panel, Locale locale) {
        // Package-level static entry point that lets other classes in the package apply a locale
        // to this panel.
        panel.applyLocale(locale);
    }

    /**
     * Decodes a string that was encoded with a repeating XOR key.
     */
    private static String decodeString(String text) {
        // Same scheme as in ChoicePanel, but with a different set of five keys cycling by index
        // modulo 5.
        char[] chars = text.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int pos = i;
            char character = chars[pos];
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[pos] = (char) (character ^ key);
        }
        return new String(chars);
    }

}
