/*
 * Uploads the selected items in one batch together with text the user enters. isAvailable requires
 * an idle store and every selected item loaded, available offline and cached. actionPerformed
 * rechecks each item: ExecuteAction decides whether a locked local file may be used, and a missing
 * cache is reported. It then shows a reusable TextAreaDialog and starts a BatchUploadTask on a
 * copy of the selection with the dialog's text.
 */
package renvelia.viewletfarm.actions;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.LinkedList;

import renvelia.command.ExecuteAction;
import renvelia.viewletfarm.FileUtils;
import renvelia.viewletfarm.OfferStore;
import renvelia.viewletfarm.TextAreaDialog;
import renvelia.viewletfarm.ViewletItem;
import renvelia.viewletfarm.WorkspacePanel;
import lorrodor.common.i18n.Localizer;

public class ExportSelectedAction extends QueueAction {
	public static ExportSelectedAction exportSelectedAction =
		new ExportSelectedAction("viewletfarm.sendChanges");
	
	/**
	 * Created on first use and reused, which is why its text is reset before each showing.
	 */
	private TextAreaDialog dialog;
	
	protected ExportSelectedAction(String keyword) {
		super(keyword);
		
		setTitle(Localizer.getInstance().getString("viewletfarm.sendChanges"));	
		setIconKey(decode(""));
	}
	
	@SuppressWarnings("unchecked")
	public boolean isAvailable() {
		boolean cancelled = QueueAction.cancelled;
		
		if (!super.isAvailable())
			return false;
		LinkedList list = OfferStore.getInstance().getSelectedItems();
		if (list != null && list.size() > 0) {
			for (Iterator it = list.iterator(); it.hasNext();) {
				ViewletItem item = (ViewletItem) it.next();
				boolean b = item.isLoaded();
				if (cancelled)
					return b;
				if (!b)
					return false;
				if (!item.isOfflineAvailable())
					return false;
				if (!item.isCached())
					return false;
				if (cancelled)
					break;
			}
			return true;
		} else {
			return false;
		}
	}
	
	@SuppressWarnings("unchecked")
	public void actionPerformed(ActionEvent e) {
		// Read once; the loop does not see later changes to the shared flag.
		boolean cancelled = QueueAction.cancelled;
		
		LinkedList list = OfferStore.getInstance().getSelectedItems();
		if (list != null && !list.isEmpty()) {
			boolean ok = true;
			boolean ask = true;
			for (Iterator it = list.iterator(); it.hasNext();) {
				ViewletItem item = (ViewletItem) it.next();
				boolean locked = FileUtils.isLocked(item.getLocalFile());
				if (cancelled) {
					// When the flag is set, the loop stops at the first item, skips the text
					// prompt, and the export goes on only if that item's file is locked.
					ok = locked;
					ask = false;
					break;
				}
				if (locked) {
					// A locked local file ends the whole export unless canRun(null) allows it.
					if (!ExecuteAction.instance.canRun(null)) {
						ok = false;
						break;
					}
				}
				if (!item.isCached()) {
					// An uncached item is reported by its local path, and no task starts.
					FileUtils.reportMissing(item.getLocalFile());
					ok = false;
					break;
				}
				if (cancelled)
					break;
			} // end for
			
			if (!ok)
				return;
			
			if (ask) {
				if (dialog == null) {
					dialog = new TextAreaDialog(
							WorkspacePanel.getInstance().getFrame(), true);
				}
				dialog.setText("");
				// The dialog's result replaces ok, so dismissing it starts no upload.
				ok = dialog.showModal();
			}
			if (ok) {
				BatchUploadTask task =
					new BatchUploadTask((LinkedList) list.clone(), dialog.getText());
				task.start();
			}
		}
	}
	
	/**
	 * XORs each character with one of five fixed values, cycling by index mod 5.
	 */
	private static String decode(String s) {
		char chs[] = s.toCharArray();
		final int len = chs.length;
		for (int i = 0; i < len; ++i) {
			char ch = chs[i];
			int x = 0;
			switch (i % 5) {
			case 0: x = 39; break;
			case 1: x = 3; break;
			case 2: x = 101; break;
			case 3: x = 75; break;
			default: x = 87;
			}
			chs[i] = (char) (ch ^ x);
		}
		return new String(chs);
	}
}
