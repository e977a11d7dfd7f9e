/*
 * Opens the options dialog for the main window's scene. One dialog is made on first use and kept.
 * Each run hands it the current scene before showing it, and runs only with a main window and an
 * open scene.
 */
package renvelia.command.tools;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.options.OptionsDialog;

/**
 * Opens the options of the open scene.
 */
public class OptionsCommand extends UndoableAction {

	public static OptionsCommand INSTANCE = new OptionsCommand();

	/**
	 * Created on the first run and reused by every later one.
	 */
	private OptionsDialog dialog;

	private OptionsCommand() {
		super("options");
	}

	public boolean isAvailable() {
		return QMainApp.getMainWindow() != null && QMainApp.getMainWindow().getScene() != null;
	}

	public void actionPerformed(ActionEvent e) {
		if (!isEnabled()) {
			return;
		}
		if (dialog == null) {
			dialog = new OptionsDialog(QMainApp.getMainWindow(), true);
		}
		// Set on every run, since the open scene may differ from the one the dialog last showed.
		dialog.setScene(QMainApp.getMainWindow().getScene());
		dialog.setVisible(true);
	}
}
