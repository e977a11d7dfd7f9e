/*
 * Clears the selection of the main window's active view and repaints it. The work is done only
 * while the action is enabled, and it is available only while the active selection has something
 * in it.
 */
package renvelia.command.action;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.ClipboardSelectionBase;

/**
 * Clears the selection of the active view.
 */
public class RunCommand extends UndoableAction {

	public static RunCommand INSTANCE = new RunCommand();

	private RunCommand() {
		super("selectNone");
	}

	/**
	 * Checks for a missing main window first, since getActiveSelection is called on it; then a
	 * missing or empty selection both mean there is nothing to clear.
	 */
	public boolean isAvailable() {
		if (QMainApp.getMainWindow() == null) {
			return false;
		}
		ClipboardSelectionBase selection = QMainApp.getMainWindow().getActiveSelection();
		return selection != null && !selection.isSelectionEmpty();
	}

	public void actionPerformed(ActionEvent e) {
		if (!isEnabled()) {
			return;
		}
		ClipboardSelectionBase selection = QMainApp.getMainWindow().getActiveSelection();
		selection.clearSelection();
		// Repaints so the removed selection marks disappear from the view.
		selection.repaint();
	}
}
