/*
 * Builds a preferences tab with up to three rows: a locale combo box, a pair of radio buttons tied
 * to StyleEditor's preference flag, and a text field for a path kept by DesktopLauncher. The radio
 * row is built only when Config.isRestricted() is false, and the path row only when the platform
 * is neither Mac nor Linux. Otherwise their fields stay null, and load() and save() check for
 * that. load() puts the current locale and flag into the controls. save() writes them back, and
 * warns with a dialog before it switches the locale.
 */
package renvelia.preferences;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import renvelia.QMainApp;
import renvelia.component.UiFactory;
import renvelia.activation.Config;
import renvelia.edit.StyleEditor;

import lorrodor.common.i18n.LocaleManager;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.PlatformInfo;
import lorrodor.common.app.DesktopLauncher;

/**
 * Provides a panel for editing miscellaneous values.
 */
public class GeneralPanel extends JPanel {
    private static final String languageRowTitle = Localizer
            .getInstance().getString("preferences.language");
    private static final String languageHeader = Localizer.getInstance()
            .getString("preferences.language.header");
    private static final String optionsRowTitle = Localizer.getInstance()
            .getString("prefs.textBoxes");
    private static final String optionsHeader = Localizer.getInstance()
            .getString("prefs.textBoxes.hint");
    private static final String enabledRadioText = Localizer
            .getInstance().getString("prefs.textBoxes.opaque");
    private static final String disabledRadioText = Localizer
            .getInstance().getString("prefs.textBoxes.clear");
    private static final String textRowTitle = Localizer.getInstance()
            .getString("prefs.browser");
    private static final String textHeader = Localizer.getInstance()
            .getString("prefs.browser.hint");

    /**
     * The width used for the wrapped header text of each row.
     */
    private int width;
    private JComboBox localeCombo;
    /**
     * Null when the option row is not built; load() and save() test only this field before using
     * both radio buttons.
     */
    private JRadioButton enabledRadio;
    private JRadioButton disabledRadio;
    /**
     * Null when the path row is not built, in which case the path is neither shown nor saved.
     */
    private JTextField pathField;

    public GeneralPanel(int width) {
        this.width = width;

        buildLayout();
        load();
    }

    /**
     * Builds and arranges the layout elements for the dialog.
     */
    private void buildLayout() {
        GridBagConstraints gbc = new GridBagConstraints();

        setLayout(new GridBagLayout());
        setBorder(UiFactory.getDialogBorder());

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // Each row is a LabeledRowPanel made of a title, an icon from the Localizer and the column
        // built below, stacked down grid column 0.
        add(new LabeledRowPanel(languageRowTitle,
                Localizer.getInstance().getIcon(decode("")),
                createLocaleRow()), gbc);

        // Skipped in restricted mode, which leaves enabledRadio and disabledRadio null.
        if (!Config.isRestricted()) {
            gbc.gridy++;
            // Each row after the first gets a top inset equal to the button spacing height.
            gbc.insets.top = UiFactory.getButtonSpacing().height;
            add(new LabeledRowPanel(optionsRowTitle,
                    Localizer.getInstance().getIcon(decode("")),
                    createOptionRow()), gbc);
        }

        // This row is shown only on platforms other than Mac and Linux; on those two, pathField
        // stays null.
        if (!PlatformInfo.isMac() && !PlatformInfo.isLinux()) {
            gbc.gridy++;
            gbc.insets.top = UiFactory.getButtonSpacing().height;
            add(new LabeledRowPanel(textRowTitle,
                    Localizer.getInstance().getIcon(decode("")),
                    createPathRow()), gbc);
        }

        // Trailing glue takes the leftover height so the rows stay at the top.
        gbc.gridy++;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        add(Box.createGlue(), gbc);
    }

    /**
     * Generates a language dialect selecting column.
     *
     * @return the new column.
     */
    private JPanel createLocaleRow() {
        JPanel row = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        row.add(UiFactory.createTextArea(languageHeader, width), constraints);

        constraints.gridy++;
        constraints.weightx = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets.top = UiFactory.getSmallGap().height;

        localeCombo = new JComboBox();
        // Shows each Locale by its display name in the current application locale instead of by
        // Locale.toString(). The null argument fills the marker parameter of the package-level
        // constructor.
        localeCombo.setRenderer(new LocaleComboRenderer(null));

        // The items are the Locale objects themselves, in the order LocaleManager returns them;
        // load() selects one of them by equality.
        Iterator allLocales = LocaleManager.getInstance().getSupportedLocales().iterator();

        while (allLocales.hasNext()) {
            Locale curLocale = (Locale) allLocales.next();

            localeCombo.addItem(curLocale);
        }

        row.add(localeCombo, constraints);

        // Only the width of the minimum size is raised, to 150 px; its height stays as computed.
        Dimension minimum = localeCombo.getMinimumSize();

        minimum.width = 150;
        localeCombo.setMinimumSize(minimum);

        return row;
    }

    /**
     * Generates a option selecting column.
     *
     * @return the new column.
     */
    private JPanel createOptionRow() {
        JPanel row = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        row.add(UiFactory.createTextArea(optionsHeader, width), constraints);

        constraints.gridy++;
        constraints.weightx = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets.top = UiFactory.getSmallGap().height;

        // enabledRadio stands for StyleEditor.isPreferenceSet() being true, and disabledRadio for
        // it being false.
        enabledRadio = new JRadioButton(enabledRadioText);

        row.add(enabledRadio, constraints);

        constraints.gridy++;
        // The second radio button gets a smaller gap above it: the strut height less 2 px.
        constraints.insets.top = UiFactory.getStrutWidth().height - 2;

        disabledRadio = new JRadioButton(disabledRadioText);

        row.add(disabledRadio, constraints);

        // The group makes the two radio buttons mutually exclusive, so save() can read
        // enabledRadio alone.
        ButtonGroup options = new ButtonGroup();

        options.add(enabledRadio);
        options.add(disabledRadio);

        return row;
    }

    /**
     * Generates a user info selecting column.
     *
     * @return the new column.
     */
    private JPanel createPathRow() {
        JPanel row = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        row.add(UiFactory.createTextArea(textHeader, width), constraints);

        constraints.gridy++;
        constraints.weightx = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets.top = UiFactory.getSmallGap().height;

        // The field is filled once from DesktopLauncher's stored path when the row is built, and
        // is 30 columns wide; load() does not refresh it.
        pathField = new JTextField(DesktopLauncher.getInstance().loadPath(), 30);

        row.add(pathField, constraints);

        return row;
    }

    /**
     * Loads the miscellaneous values from the configuration.
     */
    public void load() {
        Locale curLocale = LocaleManager.getInstance().getLocale();

        // On a non-editable combo box, a locale that is not in the list is ignored and the
        // previous selection stays.
        localeCombo.setSelectedItem(curLocale);

        // A null enabledRadio means the option row was skipped, and then the radio buttons are
        // left alone.
        if (enabledRadio != null) {
            boolean isEnabled = StyleEditor.getInstance()
                    .isPreferenceSet();

            enabledRadio.setSelected(isEnabled);
            disabledRadio.setSelected(!isEnabled);
        }
    }

    /**
     * Saves the miscellaneous values to the configuration.
     */
    public void save() {
        Locale oldLocale = (Locale) localeCombo.getSelectedItem();
        // The selected item is mapped through findSupportedLocale before it is compared with the
        // current locale.
        Locale newLocale = LocaleManager.getInstance().findSupportedLocale(oldLocale);

        LocaleManager.getInstance().getLocale();

        // When the mapped locale equals the current one, no dialog appears and the locale is not
        // set again.
        if (!newLocale.equals(LocaleManager.getInstance().getLocale())) {
            // The name is computed before setLocale, so it is rendered in the old locale. For
            // example, moving from English to German shows "German".
            String caption = newLocale
                    .getDisplayName(LocaleManager.getInstance().getLocale());
            String dialogMessage = Localizer.getInstance()
                    .format("preferences.language.changed", (Object) caption);
            String dialogCaption = Localizer
                    .getInstance().getString("preferences.language");

            // showMessageDialog blocks until the warning is closed, so the locale changes only
            // after the user dismisses it.
            JOptionPane.showMessageDialog(QMainApp.getMainWindow(),
                    dialogMessage, dialogCaption, JOptionPane.WARNING_MESSAGE);
            LocaleManager.getInstance().setLocale(newLocale);
        }

        // Skipped when the option row was not built.
        if (enabledRadio != null) {
            StyleEditor.getInstance().setPreferenceSet(
                    enabledRadio.isSelected());
        }

        // Stores the field's text as it stands.
        if (pathField != null) {
            DesktopLauncher.getInstance().storePath(pathField.getText());
        }
    }

    private static String decode(String encoded) {
        final char[] curCharArray = encoded.toCharArray();
        final int length = curCharArray.length;

        for (int i = 0; i < length; i++) {
            int b;

            switch (i % 5) {
                case 0: {
                    b = 123;

                    break;
                }

                case 1: {
                    b = 116;

                    break;
                }

                case 2: {
                    b = 65;

                    break;
                }

                case 3: {
                    b = 64;

                    break;
                }

                default: {
                    b = 31;

                    break;
                }
            }

            curCharArray[i] ^= (char) b;
        }

        return (new String(curCharArray));
    }
}
