/*
 * Uploads one file to the account on a background thread and, on success, adds the returned file
 * info to the OfferStore as a ViewletItem. The uploaded field carries the result from
 * doInBackground to onSuccess, so onSuccess has something to add only after a successful upload
 * has filled it.
 */
package renvelia.viewletfarm.actions;

import java.io.File;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import renvelia.viewletfarm.OfferStore;
import renvelia.viewletfarm.QVFFileInfo;
import renvelia.viewletfarm.ViewletItem;

/**
 * Sends a viewlet file to the account; the new file joins the shown group.
 */
class FileUploadTask extends BackgroundTask {
	private final File file;
	private final String name;
	private final String description;
	private final String source;
	private QVFFileInfo uploaded;

	public FileUploadTask(File file, String name, String description, String source) {
		this.file = file;
		this.name = name;
		this.description = description;
		this.source = source;
	}

	protected void doInBackground() throws Exception {
		DataHandler dh = new DataHandler(new FileDataSource(file));
		// A null or empty name falls back to the file's own name, so name "" with a file named
		// clip.qvf sends "clip.qvf".
		String fileName = name != null && name.length() > 0 ? name : file.getName();
		uploaded = getResult().uploadFile(description, source, fileName, dh.getContentType(), dh);
	}

	protected void onSuccess() {
		// When no file info came back, the store is left unchanged.
		if (uploaded != null) {
			OfferStore.getInstance().addItem(new ViewletItem(uploaded));
		}
	}
}
