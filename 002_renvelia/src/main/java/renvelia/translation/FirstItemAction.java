/*
 * An action that selects the first entry of the translator's entry list and scrolls it into view,
 * offered only when the list has entries and the first is not already selected.
 */
package renvelia.translation;

import java.awt.event.ActionEvent;

import javax.swing.JList;

import renvelia.command.UndoableAction;

/**
 * Selects the first entry of the list.
 */
class FirstItemAction extends UndoableAction {

    private final QTranslator translator;

    public FirstItemAction(QTranslator translator) {
        super();
        this.translator = translator;
        setName("First");
    }

    public void actionPerformed(ActionEvent event) {
        JList list = QTranslator.getEntryList(translator);
        int index = 0;
        // ensureIndexIsVisible scrolls the list so the selected entry is shown.
        list.setSelectedIndex(index);
        list.ensureIndexIsVisible(index);
    }

    public boolean isAvailable() {
        JList list = QTranslator.getEntryList(translator);
        // With nothing selected the index is -1, so the action stays available.
        return list.getModel().getSize() > 0 && list.getSelectedIndex() != 0;
    }
}
