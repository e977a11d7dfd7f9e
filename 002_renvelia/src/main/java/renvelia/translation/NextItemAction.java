/*
 * An action that moves the entry list's selection one step down and scrolls to it, offered only
 * while an entry below the selected one exists.
 */
package renvelia.translation;

import java.awt.event.ActionEvent;

import javax.swing.JList;

import renvelia.command.UndoableAction;

/**
 * Selects the next entry of the list.
 */
class NextItemAction extends UndoableAction {

    private final QTranslator translator;

    public NextItemAction(QTranslator translator) {
        super();
        this.translator = translator;
        setName("Next");
    }

    public void actionPerformed(ActionEvent event) {
        JList list = QTranslator.getEntryList(translator);
        // With nothing selected, -1 plus 1 gives 0, so the first entry is chosen.
        int index = list.getSelectedIndex() + 1;
        list.setSelectedIndex(index);
        list.ensureIndexIsVisible(index);
    }

    public boolean isAvailable() {
        JList list = QTranslator.getEntryList(translator);
        // In a list of 5, index 4 disables it; -1, when nothing is selected, keeps it enabled.
        return list.getModel().getSize() > 0 && list.getSelectedIndex() < list.getModel().getSize() - 1;
    }
}
