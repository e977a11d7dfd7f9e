/*
 * Saves copies of the selected items into a directory the user picks. isAvailable applies the
 * idle, loaded and not-pending checks. actionPerformed opens a reusable FileChooserDialog at the
 * app's data directory and asks per item before overwriting an existing file of the same name.
 * Declined items are dropped, and a SaveFilesTask starts on a copy of what remains with the chosen
 * path.
 */
package renvelia.viewletfarm.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JOptionPane;

import renvelia.QMainApp;
import renvelia.viewletfarm.FileChooserDialog;
import renvelia.viewletfarm.OfferStore;
import renvelia.viewletfarm.ViewletItem;
import renvelia.viewletfarm.WorkspacePanel;
import lorrodor.common.i18n.Localizer;

public class SaveAllAction extends QueueAction {
	public static SaveAllAction saveAllAction =
		new SaveAllAction("viewletfarm.saveCopies");
	
	private static final String title = Localizer.getInstance().getString(decode(""));
	private static final String noText = "";
	
	/**
	 * Created on first use and reused; its start path is reset on each run.
	 */
	private FileChooserDialog chooser;
	
	protected SaveAllAction(String keyword) {
		super(keyword);
		
		setTitle(Localizer.getInstance().getString("viewletfarm.saveCopies"));	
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
				if (item.isPending())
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
		LinkedList list = OfferStore.getInstance().getSelectedItems();
		if (list != null && !list.isEmpty()) {
			File initial = QMainApp.getInstance().getDataDir();
			if (!initial.exists()) {
				// A data directory that does not exist is passed as null, so the chooser gets no
				// start path.
				initial = null;
			}
			
			if (chooser == null) {
				chooser = new FileChooserDialog(
						WorkspacePanel.getInstance().getFrame(), true);
			}
			chooser.setPathFile(initial);
			if (chooser.showModal()) {
				File dir = chooser.getPathFile();
				boolean cancelled = QueueAction.cancelled;
				
				for (Iterator it = list.iterator(); it.hasNext();) {
					ViewletItem item = (ViewletItem) it.next();
					File edf = new File(dir, item.getFileName());
					if (edf.exists()) {
						int r = JOptionPane.showConfirmDialog(
								WorkspacePanel.getInstance().getFrame(), 
								Localizer.getInstance().format(decode(""), edf.getAbsolutePath()), title, 
										JOptionPane.YES_NO_CANCEL_OPTION);
						// Cancel or closing the prompt aborts the whole save, so no task starts,
						// even for items already confirmed.
						if (r == JOptionPane.CANCEL_OPTION || r == JOptionPane.CLOSED_OPTION) {
							return;
						}
						if (r == JOptionPane.NO_OPTION) {
							// No removes the item through the iterator from the list that
							// getSelectedItems returned, so the copy handed to the task leaves it
							// out.
							it.remove();
						}
					}
					if (cancelled)
						break;
				}
				
				// If every item was declined, the task still starts, with an empty list.
				SaveFilesTask task =
					new SaveFilesTask((LinkedList) list.clone(), dir.getAbsolutePath());
				task.start();
			}
		}
	}
	
	private static String decode(String s) {
		char chs[] = s.toCharArray();
		final int len = chs.length;
		for (int i = 0; i < len; ++i) {
			char ch = chs[i];
			int x = 0;
			switch (i % 5) {
			case 0: x = 105; break;
			case 1: x = 78; break;
			case 2: x = 87; break;
			case 3: x = 47; break;
			default: x = 49;
			}
			chs[i] = (char) (ch ^ x);
		}
		return new String(chs);
	}
}
