/*
 * An action that moves the entry list's selection one step up and scrolls to it, offered only
 * while an entry above the selected one exists.
 */
package renvelia.translation;

import java.awt.event.ActionEvent;

import javax.swing.JList;

import renvelia.command.UndoableAction;

/**
 * Selects the previous entry of the list.
 */
class PreviousItemAction extends UndoableAction {

    private final QTranslator translator;

    public PreviousItemAction(QTranslator translator) {
        super();
        this.translator = translator;
        setName("Previous");
    }

    public void actionPerformed(ActionEvent event) {
        JList list = QTranslator.getEntryList(translator);
        // From index 3 this selects 2; isAvailable is false at index 0, the case that would give
        // -1.
        int index = list.getSelectedIndex() - 1;
        list.setSelectedIndex(index);
        list.ensureIndexIsVisible(index);
    }

    public boolean isAvailable() {
        JList list = QTranslator.getEntryList(translator);
        // Only an index of 1 or more enables it; 0 and -1, when nothing is selected, do not.
        return list.getModel().getSize() > 0 && list.getSelectedIndex() > 0;
    }
}
