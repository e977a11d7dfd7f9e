/*
 * Refetches the files for a list of items. doInBackground deletes each cached local copy, collects
 * the item ids in list order and asks getResult() for the files with those ids. onSuccess passes
 * the returned array to the OfferStore, and the files field carries it between the two steps.
 */
package renvelia.viewletfarm.actions;

import java.util.Iterator;
import java.util.LinkedList;

import renvelia.viewletfarm.FileUtils;
import renvelia.viewletfarm.OfferStore;
import renvelia.viewletfarm.QVFFileInfo;
import renvelia.viewletfarm.ViewletItem;

class FetchFilesTask extends BackgroundTask {
	private QVFFileInfo[] files;
	private LinkedList items;
	
	public FetchFilesTask(LinkedList list) {
		items = list;
	}

	/* (non-Javadoc)
	 * @see renvelia.viewletfarm.actions.BackgroundTask#doInBackground()
	 */
	protected void doInBackground() throws Exception {
		boolean cancelled = QueueAction.cancelled;
		
		int count = items.size();
		// drop cached local copies before fetching the files again
		for (Iterator it = items.iterator(); it.hasNext();) {
			ViewletItem item = (ViewletItem) it.next();
			boolean cached = item.isCached();
			if (cancelled) {
				count = cached ? 1 : 0;
				break;
			}
			if (cached)
				FileUtils.deleteFile(item.getLocalFile());
			if (cancelled)
				break;
		}		
		
		// ids follows list order, so ids[k] is the id of the k-th item.
		int[] ids = new int[count];
		int i = 0;
		for (Iterator it = items.iterator(); it.hasNext(); ++i) {
			ViewletItem item = (ViewletItem) it.next();
			ids[i] = item.getId();
			if (cancelled)
				return;
		}
		files = getResult().getFilesByIds(ids); 
	}
	
	/* (non-Javadoc)
	 * @see renvelia.viewletfarm.actions.BackgroundTask#onSuccess()
	 */
	protected void onSuccess() {
		OfferStore.getInstance().storeFiles(files);
	}
}
