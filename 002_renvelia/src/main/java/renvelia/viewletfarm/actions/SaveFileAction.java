/*
 * Uploads one local file chosen in a FileImportDialog. isAvailable needs an idle store and a
 * selected item that reports ready. actionPerformed reads the path, name, description and source
 * from the dialog and asks ExecuteAction before using a locked file. A missing file is reported;
 * otherwise a FileUploadTask starts with those four values.
 */
package renvelia.viewletfarm.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import renvelia.command.ExecuteAction;
import renvelia.viewletfarm.FileImportDialog;
import renvelia.viewletfarm.FileUtils;
import renvelia.viewletfarm.OfferStore;
import renvelia.viewletfarm.ViewletItem;
import renvelia.viewletfarm.WorkspacePanel;
import lorrodor.common.i18n.Localizer;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class SaveFileAction extends QueueAction {
	private static final Logger logger = LogManager.getLogger(decode(""));

	public static SaveFileAction saveFileAction =
		new SaveFileAction("viewletfarm.sendFile");
	
	/**
	 * Created on first use and reused on later invocations.
	 */
	private FileImportDialog fid;
	
	protected SaveFileAction(String id) {
		super(id);
		
		setTitle(Localizer.getInstance().getString("viewletfarm.sendFile"));
		setIconKey(decode(""));
	}
	
	public boolean isAvailable() {
		if (!super.isAvailable())
			return false;
		
		ViewletItem item = 
			OfferStore.getInstance().getSelectedItem();
		return item != null && item.isReady();
	}
	
	public void actionPerformed(ActionEvent e) {
		if (fid == null) {
			fid = new FileImportDialog(
					WorkspacePanel.getInstance().getFrame(), true);
		}
		if (fid.showModal()) {
			File file = fid.getPathFile();
			String name = fid.getViewletName();
			String desc = fid.getDescription();
			String key = fid.getSource();
			boolean locked = FileUtils.isLocked(file);
			// The lock check runs before the existence check, so canRun may be asked about a path
			// that turns out to be missing.
			if (locked) {
				if (!ExecuteAction.instance.canRun(null)) {
					return;
				}
			}
			if (!file.exists()) {
				FileUtils.reportMissing(file);
				return;
			}
			// Reached only when the dialog was confirmed, any lock was allowed and the file
			// exists.
			FileUploadTask task = 
				new FileUploadTask(file, name, desc, key);
			task.start();
		}
	}
	
	private static String decode(String s) {
		char chs[] = s.toCharArray();
		final int len = chs.length;
		for (int i = 0; i < len; ++i) {
			char ch = chs[i];
			int x = 0;
			switch (i % 5) {
			case 0: x = 100; break;
			case 1: x = 102; break;
			case 2: x = 29; break;
			case 3: x = 118; break;
			default: x = 53;
			}
			chs[i] = (char) (ch ^ x);
		}
		return new String(chs);
	}
}
