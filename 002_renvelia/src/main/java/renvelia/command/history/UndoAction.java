package renvelia.command.history;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;

/**
 * Undoes the last edit of the open document.
 */
public class UndoAction extends UndoableAction {

	public static UndoAction INSTANCE = new UndoAction();

	private UndoAction() {
		super("undo");
		setKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
	}

	public boolean isAvailable() {
		return hasEditor() && QMainApp.getMainWindow().getDocument().canUndo();
	}

	public void actionPerformed(ActionEvent e) {
		if (!isEnabled()) {
			return;
		}
		QMainApp.getMainWindow().getDocument().undo();
		QMainApp.getMainWindow().refreshDocument();
	}
}
