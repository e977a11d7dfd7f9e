/*
 * Publishes through PublishManager.processItem with the OfferStore account, but only while
 * isAvailable holds: the inherited check passes, an account is set, and a main window with an open
 * project exists.
 */
package renvelia.viewletfarm.actions;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.publish.PublishManager;
import renvelia.viewletfarm.OfferStore;

/**
 * Publishes the open project to the hosting account the workspace shows.
 */
public class PublishAction extends QueueAction {

	public static final PublishAction INSTANCE = new PublishAction("viewletfarm.publish");

	protected PublishAction(String keyword) {
		super(keyword);
	}

	public boolean isAvailable() {
		return super.isAvailable() && OfferStore.getInstance().getAccount() != null
				&& QMainApp.getMainWindow() != null && QMainApp.getMainWindow().getProject() != null;
	}

	public void actionPerformed(ActionEvent e) {
		// The check is repeated here because ConfirmPublishAction calls this method directly
		// rather than through the action's enabled state.
		if (isAvailable()) {
			PublishManager.getInstance().processItem(OfferStore.getInstance().getAccount());
		}
	}
}
