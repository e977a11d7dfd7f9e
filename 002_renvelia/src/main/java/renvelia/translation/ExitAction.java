package renvelia.translation;

import java.awt.event.ActionEvent;

import renvelia.command.UndoableAction;

/**
 * Ends the translation editor, once unsaved translations are saved or given up.
 */
class ExitAction extends UndoableAction {

    private final QTranslator translator;

    public ExitAction(QTranslator translator) {
        super();
        this.translator = translator;
        setName("Exit");
    }

    public void actionPerformed(ActionEvent event) {
        translator.saveEdits();
        if (translator.confirmClose()) {
            translator.dispose();
            System.exit(0);
        }
    }
}
