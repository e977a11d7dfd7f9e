/*
 * Downloads the files of the given items and writes each one into a target directory.
 * doInBackground collects the ids in list order and asks getResult().fetchFiles for them. Each
 * returned file's data is copied to a file of the same name inside the directory, and its data
 * handler is then cleared. onSuccess passes the array to the OfferStore.
 */
package renvelia.viewletfarm.actions;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;

import javax.activation.DataHandler;
import javax.activation.DataSource;

import renvelia.viewletfarm.OfferStore;
import renvelia.viewletfarm.QVFFileInfo;
import renvelia.viewletfarm.ViewletItem;

import org.apache.soap.util.mime.ByteArrayDataSource;

class SaveFilesTask extends BackgroundTask {
	private QVFFileInfo files[];
	
	private LinkedList items;
	private String directory;
	
	public SaveFilesTask(LinkedList list, String dir) {
		items = list;
		directory = dir;
	}

	/* (non-Javadoc)
	 * @see renvelia.viewletfarm.actions.BackgroundTask#doInBackground()
	 */
	protected void doInBackground() throws Exception {
		boolean cancelled = QueueAction.cancelled;
		
		int[] ids = new int[items.size()];
		int i = 0;
		for (Iterator it = items.iterator(); it.hasNext(); ++i) {
			ViewletItem id = (ViewletItem) it.next();
			ids[i] = id.getId();
			if (cancelled)
				return;
		}

		files = getResult().fetchFiles(ids, directory);
		if (files != null) {
			// Declared outside the loop so the finally block can close a stream left open when a
			// write throws.
			OutputStream os = null;
			try {			
				for (int j = 0; j < files.length; ++j) {
					QVFFileInfo fi = files[j];
					DataHandler dh = fi.getDataHandler();
					
					DataSource ds = dh.getDataSource();
					ByteArrayDataSource source = new ByteArrayDataSource(ds.getInputStream(), 
							dh.getContentType());					
					
					os = new BufferedOutputStream(
							new FileOutputStream(resolveInDirectory(directory, fi.getName())));
					source.writeTo(os);
					os.flush();
					os.close();
					// Set to null after closing so the finally block does not close the same
					// stream again.
					os = null;
					// Releases the file's data once it is on disk, before the array goes to the
					// OfferStore.
					fi.setDataHandler(null);
					
					if (cancelled)
						return;
				}
			} finally {
				if (os != null) {
					try {
						os.flush();
						os.close();
					} catch (Exception e) { }
				}
			}
		}
	}

	/**
	 * Resolves name inside dir and throws when the canonical result falls outside it; with dir
	 * "/out", "a.txt" gives "/out/a.txt", while "../x" resolves to "/x" and is rejected.
	 */
	private static File resolveInDirectory(String dir, String name) throws IOException {
		File base = new File(dir).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		String prefix = base.getPath();
		if (!prefix.endsWith(File.separator))
			prefix += File.separator;
		if (!target.getPath().startsWith(prefix))
			throw new IOException("Invalid file name: " + name);
		return target;
	}

	/* (non-Javadoc)
	 * @see renvelia.viewletfarm.actions.BackgroundTask#onSuccess()
	 */
	protected void onSuccess() {
		OfferStore.getInstance().storeFiles(files);
	}
}
