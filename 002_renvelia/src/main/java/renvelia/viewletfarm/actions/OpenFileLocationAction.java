/*
 * Opens the file of the single selected item through DocumentCommand, and is enabled only when
 * that item is ready, stored and has a file. The open happens only after
 * DocumentCommand.confirmAndRun returns true; here it is called with no ConfirmableAction.
 */
package renvelia.viewletfarm.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.LinkedList;

import renvelia.command.ConfirmableAction;
import renvelia.command.DocumentCommand;
import renvelia.viewletfarm.OfferStore;
import renvelia.viewletfarm.ViewletItem;
import lorrodor.common.i18n.Localizer;

public class OpenFileLocationAction extends QueueAction {

	protected OpenFileLocationAction(String propertyPrefix) {
		super(propertyPrefix);
		setTitle(Localizer.getInstance().getString("viewletfarm.openInEditor"));//$NON-NLS-1$
	}
    
	public static final OpenFileLocationAction INSTANCE = new OpenFileLocationAction("viewletfarm.openInEditor");

	public boolean isAvailable() {
		if (!super.isAvailable()) {
			return false;
		}
		OfferStore cache = OfferStore.getInstance();
		LinkedList<ViewletItem> selection = cache.getSelection();
		if (selection == null) {
			return false;
		}
		int size = selection.size();
		if (size != 1) {
			return false;
		}

		ViewletItem item = selection.getFirst();
		boolean available = item.isReady() && item.isStored() && item.hasFile();

		return available;
	}

	/**
	 * This does not recheck isAvailable, so it relies on its callers: with an empty selection,
	 * LinkedList.getFirst throws NoSuchElementException.
	 */
	public void actionPerformed(ActionEvent e) {
		OfferStore store = OfferStore.getInstance();
		LinkedList<ViewletItem> selection = store.getSelection();
		ViewletItem viewletItem = selection.getFirst();
		File viewletFile = viewletItem.getFile();
		if (DocumentCommand.confirmAndRun((ConfirmableAction) null)) {
			// The absolute path is passed, so the opened location does not depend on the working
			// directory.
			DocumentCommand.instance.openFile(viewletFile.getAbsolutePath(), true);
		}
	}
    private static String decode(String value) {
        char xorKey[] = new char[] { '9', ']', '/', 'K', 'c' };
        char ca[] = value.toCharArray();
        for(int i = 0; i < ca.length; i++)
            ca[i] = (char)(ca[i] ^ xorKey[i % xorKey.length]);
        return new String(ca);
    }
}
