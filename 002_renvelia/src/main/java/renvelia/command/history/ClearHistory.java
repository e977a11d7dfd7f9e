package renvelia.command.history;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.export2.UndoController;

/**
 * Forgets the edits of the open document, so they can no longer be undone or redone.
 */
public class ClearHistory extends UndoableAction {

	public static ClearHistory INSTANCE = new ClearHistory();

	private ClearHistory() {
		super("clearHistory");
	}

	public boolean isAvailable() {
		if (!hasEditor()) {
			return false;
		}
		UndoController document = QMainApp.getMainWindow().getDocument();
		return document.canUndo() || document.canRedo();
	}

	public void actionPerformed(ActionEvent e) {
		if (!isEnabled()) {
			return;
		}
		QMainApp.getMainWindow().getDocument().resetHistory();
		QMainApp.getMainWindow().refreshActions();
	}
}
