/*
 * Removes the selected items after a yes/no prompt. isAvailable enables the action only when the
 * store is idle and every selected item is loaded and not pending. actionPerformed hands a copy of
 * the selection to a RemoveItemsTask that runs in the background.
 */
package renvelia.viewletfarm.actions;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JOptionPane;

import renvelia.viewletfarm.OfferStore;
import renvelia.viewletfarm.ViewletItem;
import renvelia.viewletfarm.WorkspacePanel;
import lorrodor.common.i18n.Localizer;

public class DeleteAction extends QueueAction {
	/**
	 * Single shared instance; the constructor is protected, so other instances come only from
	 * subclasses or this package.
	 */
	public static final DeleteAction deleteAction = 
		new DeleteAction("viewletfarm.remove");
	
	private static final String title =
		Localizer.getInstance().getString(decode(""));
	private static final String message = 
		Localizer.getInstance().getString(decode(""));
	
	protected DeleteAction(String keyword) {
		super(keyword);
		
		setTitle(Localizer.getInstance().getString("viewletfarm.remove"));	
		setIconKey(decode(""));
	}
	
	@SuppressWarnings("unchecked")
	public boolean isAvailable() {
		// The shared flag is read once, so a change made while the loop runs is not seen.
		boolean cancelled = QueueAction.cancelled;
		
		if (!super.isAvailable())
			return false;
		LinkedList list = OfferStore.getInstance().getSelectedItems();
		if (list != null && list.size() > 0) {
			for (Iterator it = list.iterator(); it.hasNext();) {
				ViewletItem item = (ViewletItem) it.next();
				boolean b = item.isLoaded();
				// With the flag set, only the first item is checked and its loaded state becomes
				// the result.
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
			// A null or empty selection leaves the action disabled.
			return false;
		}
	}
	
	@SuppressWarnings("unchecked")
	public void actionPerformed(ActionEvent e) {
		int r = JOptionPane.showConfirmDialog(
				WorkspacePanel.getInstance().getFrame(), 
				message, title, JOptionPane.YES_NO_OPTION);
		// Only the No answer stops here.
		if (r == JOptionPane.NO_OPTION)
			return;
		
		LinkedList list = OfferStore.getInstance().getSelectedItems();
		if (list != null && !list.isEmpty()) {
			// The task gets its own list object, separate from the one the store returned.
			RemoveItemsTask task =
				new RemoveItemsTask((LinkedList) list.clone());
			task.start();
		}
	}
	
	/**
	 * XORs each character with one of five fixed values, cycling by index mod 5; the length is
	 * unchanged, and applying it twice returns the input.
	 */
	private static String decode(String s) {
		char chs[] = s.toCharArray();
		final int len = chs.length;
		for (int i = 0; i < len; ++i) {
			char ch = chs[i];
			int x = 0;
			switch (i % 5) {
			case 0: x = 104; break;
			case 1: x = 114; break;
			case 2: x = 26; break;
			case 3: x = 122; break;
			default: x = 35;
			}
			chs[i] = (char) (ch ^ x);
		}
		return new String(chs);
	}
}
