package renvelia.command.shape;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.BasePanel;
import renvelia.component.DocumentView;
import renvelia.edit.tools.BaseTool;
import renvelia.edit.tools.ToolManager;

/**
 * Makes a drawing tool the current tool of the document view.
 */
public abstract class DrawToolCommand extends UndoableAction {

	protected DrawToolCommand(String name) {
		super(name);
	}

	protected abstract BaseTool createTool(BasePanel view);

	public boolean isAvailable() {
		return QMainApp.getMainWindow() != null && QMainApp.getMainWindow().getCurrentPanel() instanceof DocumentView;
	}

	public void actionPerformed(ActionEvent e) {
		if (!isEnabled()) {
			return;
		}
		activate();
	}

	public void activate() {
		ToolManager.getInstance().setCurrentTool(createTool(QMainApp.getMainWindow().getDocumentView()));
	}
}
