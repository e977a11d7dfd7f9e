package renvelia.translation;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;

import renvelia.command.UndoableAction;

/**
 * Shows the Find/Replace dialog box for searching the current translation text area.
 */
class FindAction extends UndoableAction implements StatusListener {

    private FindReplaceDialog findDialog;
    private final QTranslator translator;

    /**
     * Creates a new Find Action.
     */
    public FindAction(QTranslator translator) {
        super();
        this.translator = translator;
        setName("Find");
        setKeyStroke(KeyStroke.getKeyStroke(seed16("")));
    }

    /**
     * Displays the Find/Replace dialog box.
     *
     * @param event Ignored.
     */
    public void actionPerformed(ActionEvent event) {
        if (findDialog == null) {
            findDialog = new FindReplaceDialog(translator, this);
        }
        if (!findDialog.isVisible()) {
            findDialog.setVisible(true);
        }
    }

    /**
     * Searches the translation text area for the requested string.
     *
     * @param find          Text to search for in the translation portion of the current entry.
     * @param caseSensitive True if the search should be case sensitive, false if not.
     */
    public void report(String find, boolean caseSensitive) {
        int index = -1;
        if (!caseSensitive) {
            find = find.toLowerCase();
        }

        // Try searching the current translation string.
        int selectedIndex = -1;
        TranslationEntry entry = (TranslationEntry) QTranslator.getEntryList(translator).getSelectedValue();
        if (entry != null) {
            index = indexOf2(QTranslator.getTranslationArea(translator).getSelectionEnd(), entry.getNotes(), find, caseSensitive);
            if (index != -1) {
                // String found.
                selectedIndex = QTranslator.getEntryList(translator).getSelectedIndex();
            }
        }

        // If an entry wasn't found, check the rest of the list from the current point.
        if (index == -1) {
            ListModel model = QTranslator.getEntryList(translator).getModel();
            for (int i = QTranslator.getEntryList(translator).getSelectedIndex() + 1; i < model.getSize(); i++) {
                TranslationEntry e = (TranslationEntry) model.getElementAt(i);
                index = indexOf2(0, e.getNotes(), find, caseSensitive);

                if (index != -1) {
                    selectedIndex = i;
                    break;
                }
            }
            if (selectedIndex != -1) {
                QTranslator.getEntryList(translator).setSelectedIndex(selectedIndex);
                QTranslator.getEntryList(translator).ensureIndexIsVisible(selectedIndex);
            }
        }

        if (index != -1) {
            QTranslator.getTranslationArea(translator).requestFocus(true);
            QTranslator.getTranslationArea(translator).select(index, index + find.length());
        } else {
            if (JOptionPane.showConfirmDialog(null,
                    "No more matches. Search again from the first entry?",
                    "Find",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                QTranslator.getPreviousAction(translator).actionPerformed(null);

                // Reinvoke.
                report(find, caseSensitive);
            }
        }
    }

    /**
     * Replaces the requested string in the current selection of the translation text area.
     *
     * @param find1         Text to replace in the translation portion of the current entry.
     * @param find2         New text to use.
     * @param caseSensitive True if the search should be case sensitive, false if not.
     */
    public void report(String find1, String find2, boolean caseSensitive) {
        String selection = QTranslator.getTranslationArea(translator).getSelectedText();
        if (selection == null) {
            return;
        }
        if (!caseSensitive) {
            find1 = find1.toLowerCase();
        }

        int index = indexOf2(0, selection, find1, caseSensitive);
        if (index != -1) {
            // Current entry found, replace text.
            int start = QTranslator.getTranslationArea(translator).getSelectionStart();
            QTranslator.getTranslationArea(translator).grabFocus();
            QTranslator.getTranslationArea(translator).replaceSelection(find2);
            QTranslator.getTranslationArea(translator).select(start, start + find2.length());

            TranslationEntry entry = (TranslationEntry) QTranslator.getEntryList(translator).getSelectedValue();
            if (entry != null) {
                entry.setNotes(QTranslator.getTranslationArea(translator).getText());
                QTranslator.setDirty(translator, true);
            }
        }
    }

    /**
     * Return the index of the given needle in the string. Take into account case
     * sensitivity based on the caseSensitive parameter.
     *
     * @param beginIndex    Begin searching at this index.
     * @param haystack      The string to search.
     * @param needle        The string to search for.
     * @param caseSensitive True if a case sensitive search should be performed.
     * @return The character index of the found string, or -1 if not found.
     */
    protected int indexOf2(int beginIndex, String haystack, String needle, boolean caseSensitive) {
        if (caseSensitive) {
            return haystack.indexOf(needle, beginIndex);
        } else {
            return haystack.toLowerCase().indexOf(needle, beginIndex);
        }
    }

    /**
     * Available if there are entries to search.
     *
     * @return True if the translator has entries.
     */
    public boolean isAvailable() {
        return QTranslator.getEntries(translator) != null && QTranslator.getEntries(translator).size() > 0;
    }

    // Decodes an obfuscated string by XOR with a repeating key.
    private static String seed16(String value) {
        char[] array = value.toCharArray();
        for (int i = 0, count = array.length; i < count; i++) array[i] ^= SEED16_CODE[i % SEED16_CODE.length];
        return new String(array);
    }

    private static final char[] SEED16_CODE = "batSc".toCharArray();
}
