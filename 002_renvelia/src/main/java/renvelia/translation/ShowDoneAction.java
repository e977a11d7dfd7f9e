package renvelia.translation;

import java.awt.event.ActionEvent;

import javax.swing.DefaultListModel;

import renvelia.command.UndoableAction;

/**
 * Display all the entries of the current translation that are marked as done.
 */
class ShowDoneAction extends UndoableAction {

    private final QTranslator translator;

    /**
     * Create a new Action to handle showing the done entries.
     *
     * @param translator Translator instance.
     */
    public ShowDoneAction(QTranslator translator) {
        super();
        this.translator = translator;
        setName("Show Done");
    }

    /**
     * Display the done entries in the TranslationsList.
     *
     * @param event Ignored.
     */
    public void actionPerformed(ActionEvent event) {
        QTranslator.getEntryList(translator).removeAll();
        DefaultListModel model = new DefaultListModel();
        int size = 0;

        // Add the entries in this state.
        for (int i = 0; i < QTranslator.getEntries(translator).size(); i++) {
            TranslationEntry entry = (TranslationEntry) QTranslator.getEntries(translator).get(i);
            int state = entry.getState();
            if (state == 2) {
                model.addElement(entry);
            }
        }
        size = model.size();
        QTranslator.getEntryList(translator).setModel(model);

        // Scroll to the top of the list.
        if (size > 0) {
            QTranslator.getEntryList(translator).setSelectedIndex(0);
            QTranslator.getEntryList(translator).ensureIndexIsVisible(0);
        } else {
            translator.showEntry(null);
        }
    }

    /**
     * Available if there is a file being translated.
     *
     * @return Returns true if there is a file being translated.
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

    private static final char[] SEED16_CODE = "$\u0003[op".toCharArray();

}
