/*
 * Deletes items in two steps. doInBackground sends the ids of all items to
 * getResult().deleteFiles, and onSuccess then removes the same items from the OfferStore.
 */
package renvelia.viewletfarm.actions;

import java.util.Iterator;
import java.util.LinkedList;

import renvelia.viewletfarm.OfferStore;
import renvelia.viewletfarm.ViewletItem;

class RemoveItemsTask extends BackgroundTask {
	private LinkedList items;
	
	public RemoveItemsTask(LinkedList list) {
		items = list;
	}

	/* (non-Javadoc)
	 * @see renvelia.viewletfarm.actions.BackgroundTask#doInBackground()
	 */
	protected void doInBackground() throws Exception {
		boolean cancelled = QueueAction.cancelled;
		
		// Sized to the list, with ids stored in list order.
		int[] ids = new int[items.size()];
		int i = 0;
		for (Iterator it = items.iterator(); it.hasNext(); ++i) {
			ViewletItem item = (ViewletItem) it.next();
			ids[i] = item.getId();
			if (cancelled)
				return;
		}
		getResult().deleteFiles(ids);
	}
	
	/* (non-Javadoc)
	 * @see renvelia.viewletfarm.actions.BackgroundTask#onSuccess()
	 */
	protected void onSuccess() {
		OfferStore.getInstance().removeItems(items);
	}
}
