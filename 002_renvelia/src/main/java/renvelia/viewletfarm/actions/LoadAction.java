/*
 * Shows the single selected loadable item, first starting a LoadItemFilesTask when its content is
 * not yet loaded. RefreshAction reuses loadItem to reload the current item.
 */
package renvelia.viewletfarm.actions;

import java.awt.event.ActionEvent;
import java.util.LinkedList;

import renvelia.viewletfarm.OfferStore;
import renvelia.viewletfarm.ViewletItem;

public class LoadAction extends QueueAction {

	public LoadAction(String propertyPrefix) {
		super(propertyPrefix);
	}
    
	public static LoadAction INSTANCE = new LoadAction(decode(""));

	public boolean isAvailable() {
		if (!super.isAvailable()) {
			return false;
		}

		OfferStore store = OfferStore.getInstance();
		LinkedList<ViewletItem> selection = store.getSelection();
		if (selection == null) {
			return false;
		}
		int size = selection.size();
		if (size != 1) {
			return false;
		}

		ViewletItem item = (ViewletItem) selection.getFirst();
		boolean available = item.isLoadable();

		return available;
	}
	
	public void actionPerformed(ActionEvent e) {
		if (!isAvailable()) {
			return;
		}

		OfferStore store = OfferStore.getInstance();
		ViewletItem viewletItem = store.getSelection().getFirst();

		if (viewletItem.getContent() == null) {
			loadItem(viewletItem);
			// When the shared cancelled flag is set, the item is shown right after the task is
			// started; otherwise nothing is shown here.
			if (QueueAction.cancelled) {
				store.showItem(viewletItem);
			}
		} else {
			store.showItem(viewletItem);
		}
	}

	public void loadItem(ViewletItem item) {
		// Starts at most one task per item: nothing happens if content is already present or a
		// load is pending.
		if (item.getContent() == null && !item.isPending()) {
			LoadItemFilesTask commandTask = new LoadItemFilesTask(item);
			commandTask.start();
		}
	}
    private static String decode(String value) {
        char xorKey[] = new char[] { '\036', '@', ' ', 'm', 'F' };
        char ca[] = value.toCharArray();
        for(int i = 0; i < ca.length; i++)
            ca[i] = (char)(ca[i] ^ xorKey[i % xorKey.length]);
        return new String(ca);
    }
}
