/*
 * Switches the main window to the workspace panel, gives the panel a new status-bar progress and
 * reloads it. It is available only while a main window exists and shows some other panel.
 */
package renvelia.viewletfarm.actions;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.viewletfarm.WorkspacePanel;

/**
 * Shows the workspace panel in the main window.
 */
public class ShowPanelAction extends UndoableAction {

	public static ShowPanelAction INSTANCE = new ShowPanelAction();

	private ShowPanelAction() {
		super("showWorkspace");
		setIconKey("");
	}

	public boolean isAvailable() {
		return QMainApp.getMainWindow() != null
				&& QMainApp.getMainWindow().getCurrentPanel() != WorkspacePanel.getInstance();
	}

	public void actionPerformed(ActionEvent e) {
		// A disabled action returns here, so no progress is started and the panel is not reloaded.
		if (!isEnabled()) {
			return;
		}
		QMainApp.getMainWindow().setCurrentPanel(WorkspacePanel.getInstance());
		WorkspacePanel.getInstance().setProgress(QMainApp.getMainWindow().getStatusBar().startProgress());
		WorkspacePanel.getInstance().reload2();
	}
}
