package renvelia.translation;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JMenuItem;

import renvelia.command.UndoableAction;

/**
 * Action <code>LocaleAction</code> handles loading the resource bundle files for a specific
 * locale for translation.
 */
class LocaleAction extends UndoableAction {

    private String fileBase;                    // Base file name for translation file.
    private Locale locale;                        // Locale to translate into.
    private final QTranslator translator;

    /**
     * Create a new action to handle translating properties file names prefixed with
     * <code>fileBase</code> for the given locale.
     *
     * @param fileBase Properties file names base.
     * @param locale   Locale to translate for.
     */
    public LocaleAction(QTranslator translator, String fileBase, Locale locale) {
        super();
        this.translator = translator;
        setName(locale.getDisplayName(Locale.ENGLISH));
        this.fileBase = fileBase;
        this.locale = locale;
    }

    /**
     * When an action is performed, handle changing to the specific properties file names.
     * This method will load both the translated file, and the original file, merges them
     * into the entries and shows the first entry for editing.
     *
     * @param event Ignored.
     */
    public void actionPerformed(ActionEvent event) {
        // Save any changes to the current file.
        translator.saveEdits();
        if (!translator.confirmClose()) {
            return;
        }
        translator.showEntry(null);

        // Get the current list of entries, or reload if we are changing translation files.
        if (QTranslator.getCurrentName(translator) == null || !QTranslator.getCurrentName(translator).equals(fileBase)) {
            QTranslator.setCurrentName(translator, fileBase);
            QTranslator.setEntries(translator, loadEntries());
        }

        // Load translation and original. Merge translations into the list.
        Properties translated = loadTranslations();
        Properties originals = loadOriginals();
        for (int i = 0; i < QTranslator.getEntries(translator).size(); i++) {
            TranslationEntry entry = (TranslationEntry) QTranslator.getEntries(translator).get(i);
            String original = originals.getProperty(entry.getKey(), "");
            String translation = translated.getProperty(entry.getKey(), "");
            entry.setOriginal(original);
            entry.setNotes(translation);
        }

        // Update the list to show the data.
        QTranslator.getEntryList(translator).setListData(QTranslator.getEntries(translator));
        QTranslator.setCurrentLocale(translator, locale);
        QTranslator.getTranslationLabel(translator).setText(locale.getDisplayName(Locale.ENGLISH) + seed16(""));

        // Select the first index and scroll to display it.
        if (QTranslator.getEntries(translator).size() > 0) {
            QTranslator.getEntryList(translator).setSelectedIndex(0);
            QTranslator.getEntryList(translator).ensureIndexIsVisible(0);

            TranslationEntry entry = (TranslationEntry) QTranslator.getEntryList(translator).getSelectedValue();
            translator.showEntry(entry);
        }
    }

    /**
     * Return a Swing menu item item to handle changing the current translation file locale.
     *
     * @return A swing JMenuItem to represent this action.
     */
    public JMenuItem createMenuItem() {
        return createCheckBoxMenuItem();
    }

    /**
     * Determines if this action should be selected by default.
     *
     * @return True if this should be selected by default, false if not.
     */
    public boolean isSelectedByDefault() {
        if (QTranslator.getCurrentLocale(translator) == null || QTranslator.getCurrentName(translator) == null) {
            return false;
        }
        return fileBase.equals(QTranslator.getCurrentName(translator)) && locale.equals(QTranslator.getCurrentLocale(translator));
    }

    /**
     * Goes through the master properties file and creates a sorted translation
     * file list.
     *
     * @return A Vector of all the translation entries in sorted order, or an empty Vector if
     * there was a problem reading the master properties file.
     */
    protected Vector loadEntries() {
        Vector entries = new Vector();
        try {
            Properties master = PropertiesIo.loadBundle(fileBase, Locale.ENGLISH);
            Enumeration enumeration = master.keys();
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                String original = master.getProperty(key);
                entries.add(new TranslationEntry(key, original));
            }
        } catch (Exception e) {
          QTranslator.getLogger().error(seed16("") + fileBase, e);
        }
        Collections.sort(entries);
        return entries;
    }

    /**
     * Goes through the list of properties name/translations and creates a hashtable
     * mapping name to translations.
     *
     * @return A Properties object mapping property name to translation for the current
     * locale.
     */
    protected Properties loadTranslations() {
        File file = new File(QTranslator.getFile(translator), fileBase + "" + "_" + PropertiesIo.localeSuffix(locale) + ".properties");
        Properties props = new Properties();
        try {
            props = PropertiesIo.loadProperties(file);
        } catch (Exception e) {
          QTranslator.getLogger().info(seed16("") + file.getName());
        }
        return props;
    }

    /**
     * Goes through the list of orginal properties name/translations and creates a hashtable
     * mapping name to translations.
     *
     * @return A Properties object mapping property name to original strings.
     */
    protected Properties loadOriginals() {
        File file = new File(QTranslator.getFile(translator), fileBase + "" + "_" + PropertiesIo.localeSuffix(locale) + ".original");
        Properties props = new Properties();
        try {
            props = PropertiesIo.loadProperties(file);
        } catch (Exception e) {
          QTranslator.getLogger().info(seed16("") + file.getName());
        }
        return props;
    }

    // Decodes an obfuscated string by XOR with a repeating key.
    private static String seed16(String value) {
        char[] array = value.toCharArray();
        for (int i = 0, count = array.length; i < count; i++) array[i] ^= SEED16_CODE[i % SEED16_CODE.length];
        return new String(array);
    }

    private static final char[] SEED16_CODE = "KGUJa".toCharArray();
}
