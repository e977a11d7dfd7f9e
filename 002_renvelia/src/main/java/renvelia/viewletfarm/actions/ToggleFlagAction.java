/*
 * Flips the visibility of the workspace's bottom panel on each call and is always available; it
 * appears as a check-box menu item whose starting selection follows the panel's current
 * visibility.
 */
package renvelia.viewletfarm.actions;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import renvelia.viewletfarm.WorkspacePanel;

/**
 * Shows or hides the detail panel at the bottom of the workspace.
 */
public class ToggleFlagAction extends QueueAction {

	public static final ToggleFlagAction INSTANCE = new ToggleFlagAction("viewletfarm.details");

	protected ToggleFlagAction(String keyword) {
		super(keyword);
	}

	public boolean isAvailable() {
		return true;
	}

	public void actionPerformed(ActionEvent e) {
		WorkspacePanel panel = WorkspacePanel.getInstance();
		panel.setBottomPanelVisible(!panel.isBottomPanelVisible());
	}

	/**
	 * The box takes the panel's state at the moment this is read, so the item and the panel start
	 * out matching.
	 */
	public boolean isSelectedByDefault() {
		return WorkspacePanel.getInstance().isBottomPanelVisible();
	}

	public JMenuItem createMenuItem() {
		return createCheckBoxMenuItem();
	}
}
