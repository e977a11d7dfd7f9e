/*
 * Checks and starts a batch FetchFilesTask over the store's current selection. isAvailable needs a
 * non-empty selection of ready, stored items. actionPerformed asks for confirmation, stops if any
 * selected file is in use, then starts the task on a copy of the selection. Both read the shared
 * QueueAction.cancelled flag, which can end their item loops early.
 */
package renvelia.viewletfarm.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.LinkedList;

import javax.swing.JOptionPane;

import renvelia.viewletfarm.FileUtils;
import renvelia.viewletfarm.OfferStore;
import renvelia.viewletfarm.ViewletItem;
import renvelia.viewletfarm.WorkspacePanel;
import lorrodor.common.i18n.Localizer;

public class DeleteAction2 extends QueueAction {

	protected DeleteAction2(String propertyPrefix) {
		super(propertyPrefix);
		setTitle(Localizer.getInstance().getString("viewletfarm.fetchAgain"));//$NON-NLS-1$
		setIconKey(decode(""));
	}

	public static DeleteAction2 INSTANCE = new DeleteAction2("viewletfarm.fetchAgain");

	/**
	 * Looked up once when the class is initialised, so these texts stay fixed for the life of the
	 * class.
	 */
	private final static String confirmTitle = Localizer.getInstance().getString(decode(""));
	private final static String confirmMessage = Localizer.getInstance().getString(decode(""));


	public boolean isAvailable() {
		// The flag is read once, so the whole loop sees one value. When it is set, the result is
		// just the first item's isReady value; otherwise every item must be both ready and stored
		// to get true.
		boolean cancelled = QueueAction.cancelled;

		if (!super.isAvailable()) {
			return false;
		}
		OfferStore cache = OfferStore.getInstance();		
		LinkedList<ViewletItem> selection = cache.getSelection();
		if (selection == null || selection.size() <= 0) {
			return false;
		}

		boolean available=false;
		for (ViewletItem item:selection) {
			available = item.isReady();
			if (cancelled) {
				return available;
			}
		    if (!(available && item.isStored())) {
		    	return false;
		    }
			if (cancelled) {
				break;
			}
		}
		available = true;
		return available;
	}

	public void actionPerformed(ActionEvent e) {
		OfferStore store = OfferStore.getInstance();		
		LinkedList<ViewletItem> selection = store.getSelection();
        if (selection==null || selection.size()<=0) {
            return;
        }
        int choice = JOptionPane.showConfirmDialog(WorkspacePanel.getInstance().getFrame(),confirmMessage, confirmTitle, JOptionPane.YES_NO_OPTION);
        // Any answer other than NO_OPTION goes on to the checks below.
        if (JOptionPane.NO_OPTION==choice) return;

        for (ViewletItem item:selection) {

            if (item.hasFile()) {
                File viewletFile = item.getFile();
                if (FileUtils.isInUse(viewletFile)) {
                    FileUtils.reportInUse(viewletFile);
                    // One busy file stops the whole action before any task is started.
                    return;
                }
            }
            if (QueueAction.cancelled) {
                break;
            }
        }
        // The clone is a shallow copy, so the task keeps its own list of the same items even if
        // this list object changes later.
        new FetchFilesTask((LinkedList<ViewletItem>) selection.clone()).start();
	}
    private static String decode(String value) {
        char xorKey[] = new char[] { 'H', '\032', '\026', '-', '6' };
        char ca[] = value.toCharArray();
        for(int i = 0; i < ca.length; i++)
            ca[i] = (char)(ca[i] ^ xorKey[i % xorKey.length]);
        return new String(ca);
    }
}
