/*
 * Asks PublishManager to confirm the publish against the workspace frame and, only when that
 * returns true, passes the same event to the shared PublishAction, which then runs its own
 * availability check.
 */
package renvelia.viewletfarm.actions;

import java.awt.event.ActionEvent;

import renvelia.publish.PublishManager;
import renvelia.viewletfarm.WorkspacePanel;

/**
 * Has the user confirm the publishing account, then publishes the open project.
 */
public class ConfirmPublishAction extends QueueAction {

	public static final ConfirmPublishAction INSTANCE = new ConfirmPublishAction("viewletfarm.confirmPublish");

	protected ConfirmPublishAction(String keyword) {
		super(keyword);
	}

	public void actionPerformed(ActionEvent e) {
		if (PublishManager.getInstance().confirmPublish(WorkspacePanel.getInstance().getFrame())) {
			PublishAction.INSTANCE.actionPerformed(e);
		}
	}
}
