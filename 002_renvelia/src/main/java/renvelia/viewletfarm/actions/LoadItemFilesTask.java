/*
 * Loads one item's child files in the background. The files fetched by the item's key replace its
 * children, the item is marked loaded, and onSuccess asks the OfferStore to update it.
 */
package renvelia.viewletfarm.actions;

import renvelia.viewletfarm.OfferStore;
import renvelia.viewletfarm.QVFFileInfo;
import renvelia.viewletfarm.ViewletItem;

class LoadItemFilesTask extends BackgroundTask {
	protected ViewletItem item;
	
	public LoadItemFilesTask(ViewletItem it) {
		super(it);
		item = it;
	}

	/* (non-Javadoc)
	 * @see renvelia.viewletfarm.actions.BackgroundTask#doInBackground()
	 */
	protected void doInBackground() throws Exception {
		boolean cancelled = QueueAction.cancelled;
		
		QVFFileInfo[] files = getResult().fetchFilesForItem(item.getKey());
		// Clearing first keeps a reload from adding duplicate children; a null result leaves no
		// children but the item is still marked loaded.
		item.clearChildren();
		if (files != null) {
			for (int i = 0; i < files.length; ++i) {
				item.addChild(new ViewletItem(files[i]));
				if (cancelled)
					return;
			}
			// Reached only after every fetched file has been added as a child.
			item.markChildrenReady();
		}
		item.setLoaded(true);
	}
	
	/* (non-Javadoc)
	 * @see renvelia.viewletfarm.actions.BackgroundTask#onSuccess()
	 */
	protected void onSuccess() {
		OfferStore.getInstance().updateItem(item);
	}
}
