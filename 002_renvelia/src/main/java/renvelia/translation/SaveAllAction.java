/*
 * Builds the "Save" action, which writes the current bundle's entries for the current locale into
 * two property files in the translator's directory: one holding the translations, the other
 * holding the master text each translation was made from. Both files are keyed by the same entry
 * keys.
 */
package renvelia.translation;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;

import renvelia.command.UndoableAction;

/**
 * Saves the translations of the current bundle and locale, and the master texts
 * they were made from, in the files LocaleAction reads them from.
 */
class SaveAllAction extends UndoableAction {

    private final QTranslator translator;

    public SaveAllAction(QTranslator translator) {
        super();
        this.translator = translator;
        setName("Save");
    }

    public void actionPerformed(ActionEvent event) {
        // The edits are committed before the entries are read, so the loop below sees the latest
        // translations.
        translator.saveEdits();
        String base = QTranslator.getCurrentName(translator);
        String suffix = PropertiesIo.localeSuffix(QTranslator.getCurrentLocale(translator));
        Vector entries = QTranslator.getEntries(translator);
        Properties translations = new Properties();
        Properties originals = new Properties();
        for (int i = 0; i < entries.size(); i++) {
            TranslationEntry entry = (TranslationEntry) entries.get(i);
            // Only entries with a non-empty translation are written, and a key missing from the
            // translations is also missing from the originals. Storing the original beside the
            // translation is what later lets TranslationEntry.getState tell fuzzy from done.
            if (entry.getNotes().length() > 0) {
                translations.setProperty(entry.getKey(), entry.getNotes());
                originals.setProperty(entry.getKey(), entry.getOriginal());
            }
        }
        File dir = QTranslator.getFile(translator);
        try {
            // The directory may not exist yet for a new locale, and writing into it would fail
            // without mkdirs.
            dir.mkdirs();
            PropertiesIo.saveProperties(translations, new File(dir, base + "_" + suffix + ".properties"));
            PropertiesIo.saveProperties(originals, new File(dir, base + "_" + suffix + ".original"));
            // The dirty flag is cleared only after both files are written; on any failure it stays
            // set, and the error is logged and shown in a dialog.
            QTranslator.setDirty(translator, false);
        } catch (Exception e) {
            QTranslator.getLogger().error(dir, e);
            JOptionPane.showMessageDialog(translator, e.toString());
        }
    }

    public boolean isAvailable() {
        return QTranslator.getEntries(translator) != null && QTranslator.getCurrentLocale(translator) != null;
    }
}
