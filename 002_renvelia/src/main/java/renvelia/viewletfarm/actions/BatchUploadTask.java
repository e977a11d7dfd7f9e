/*
 * Builds one QVFFileInfo per item, carrying its id, file name and local file as an attachment, and
 * sends them all in one updateFiles call with the comment. On success the descriptions the service
 * returns go to the store.
 */
package renvelia.viewletfarm.actions;

import java.util.Iterator;
import java.util.LinkedList;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import renvelia.viewletfarm.OfferStore;
import renvelia.viewletfarm.QVFFileInfo;
import renvelia.viewletfarm.ViewletItem;

/**
 * Sends the local copies of the items back to the account, with the user's comment.
 */
class BatchUploadTask extends BackgroundTask {
	private final LinkedList items;
	private final String comment;
	private QVFFileInfo[] files;

	public BatchUploadTask(LinkedList list, String comment) {
		items = list;
		this.comment = comment;
	}

	protected void doInBackground() throws Exception {
		// The array is sized to the list, so slot i matches the i-th item the iterator returns.
		QVFFileInfo[] infos = new QVFFileInfo[items.size()];
		int i = 0;
		for (Iterator it = items.iterator(); it.hasNext(); ++i) {
			ViewletItem item = (ViewletItem) it.next();
			infos[i] = new QVFFileInfo();
			infos[i].setId(item.getId());
			infos[i].setName(item.getFileName());
			infos[i].setDataHandler(new DataHandler(new FileDataSource(item.getLocalFile())));
		}
		// getResult is the client that BackgroundTask acquired and logged in before calling this
		// method.
		files = getResult().updateFiles(infos, comment);
	}

	protected void onSuccess() {
		// This runs on the event thread; storeFiles ignores a null array.
		OfferStore.getInstance().storeFiles(files);
	}
}
