package renvelia.translation;

import java.awt.event.ActionEvent;

import renvelia.command.UndoableAction;

/**
 * Keeps the edited translation of the selected entry and marks it done: made
 * from the current master text.
 */
class ApplyEditAction extends UndoableAction {

    private final QTranslator translator;

    public ApplyEditAction(QTranslator translator) {
        super();
        this.translator = translator;
        setName("Apply");
    }

    public void actionPerformed(ActionEvent event) {
        TranslationEntry entry = (TranslationEntry) QTranslator.getEntryList(translator).getSelectedValue();
        translator.saveEdits();
        entry.setOriginal(entry.getDefaultValue());
        QTranslator.setDirty(translator, true);
        QTranslator.getEntryList(translator).repaint();
        translator.showEntry(entry);
    }

    public boolean isAvailable() {
        return QTranslator.getEntryList(translator).getSelectedValue() != null;
    }
}
