package renvelia.command.history;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;

/**
 * Redoes the last undone edit of the open document.
 */
public class RedoAction extends UndoableAction {

	public static RedoAction INSTANCE = new RedoAction();

	private RedoAction() {
		super("redo");
		setKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_Y, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
	}

	public boolean isAvailable() {
		return hasEditor() && QMainApp.getMainWindow().getDocument().canRedo();
	}

	public void actionPerformed(ActionEvent e) {
		if (!isEnabled()) {
			return;
		}
		QMainApp.getMainWindow().getDocument().redo();
		QMainApp.getMainWindow().refreshDocument();
	}
}
