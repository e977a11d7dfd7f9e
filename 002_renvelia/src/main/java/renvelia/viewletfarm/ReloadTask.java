package renvelia.viewletfarm;

import renvelia.QMainApp;
import renvelia.viewletfarm.actions.LoadAction;

/**
 * Run after the workspace is reloaded: loads the shown item again when its content was
 * dropped, and brings the menu actions up to date.
 */
class ReloadTask implements Runnable {

	private final WorkspacePanel panel;

	ReloadTask(WorkspacePanel panel) {
		this.panel = panel;
	}

	public void run() {
		ViewletItem item = OfferStore.getInstance().getCurrentItem();
		if (panel.isShowing() && item != null && !item.isLoaded() && !item.isPending()) {
			LoadAction.INSTANCE.loadItem(item);
		}
		if (QMainApp.getMainWindow() != null && QMainApp.getMainWindow().getJMenuBar() != null) {
			QMainApp.getMainWindow().refreshActions();
		}
	}
}
