/*
 * Base for the workspace actions: it refuses availability while the OfferStore is busy and holds
 * the static cancelled flag that actions and tasks read.
 */
package renvelia.viewletfarm.actions;

import renvelia.command.UndoableAction;
import renvelia.viewletfarm.OfferStore;

public abstract class QueueAction extends UndoableAction {
	public static boolean cancelled = false;
	
	protected QueueAction(String keyword) {
		super(keyword);
	}
	
	public boolean isAvailable() {
		if (OfferStore.getInstance().isBusy())
			return false;
		else
			return true;
	}	
}
