package renvelia.viewletfarm;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import renvelia.QMainApp;
import renvelia.QMainWindow;
import renvelia.component.BasePanel;
import renvelia.publish.PublishManager;
import renvelia.publish.ToolItem;
import renvelia.viewletfarm.actions.LoadAction;
import lorrodor.common.i18n.Localizer;

/**
 * The state of the workspace: the account's items, the shown group, the selection and the
 * busy flag. It tells its listeners each change through a FieldEvent.
 */
public class OfferStore {

	static final String CONNECTED = "connected";
	static final String BUSY = "busy";
	static final String SELECTION = "selection";
	static final String ITEM = "item";
	static final String ADDED = "added";
	static final String REMOVED = "removed";
	static final String CHANGED = "changed";

	private static OfferStore instance;

	public static OfferStore getInstance() {
		if (instance == null) {
			instance = new OfferStore();
		}
		return instance;
	}

	private final Vector listeners = new Vector();
	private final ClientPool pool = new ClientPool(null);
	private final ViewletItem root = new ViewletItem(null, null);
	private final Selection selection = new Selection();
	private ViewletItem current = root;
	private int busyCount;
	private boolean shown;
	private volatile boolean relogin;

	private OfferStore() {
		setRootTitle();
	}

	public void addListener(Labelled listener) {
		listeners.add(listener);
	}

	private void fireEvent(String key, Object value) {
		FieldEvent event = new FieldEvent(this, key, value);
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++) {
			((Labelled) all[i]).handleEvent(event);
		}
	}

	// ---- the account

	/** The hosting account the workspace shows: the first one set up in the publish settings. */
	public ToolItem getAccount() {
		Vector items = PublishManager.getInstance().getItems();
		for (int i = 0; items != null && i < items.size(); i++) {
			if (items.get(i) instanceof ToolItem) {
				return (ToolItem) items.get(i);
			}
		}
		return null;
	}

	/** Whether a hosting account is set up, so that its files can be fetched. */
	public boolean isAvailable() {
		return getAccount() != null;
	}

	private void setRootTitle() {
		ToolItem account = getAccount();
		root.setTitle(account != null ? account.getName() : Localizer.getInstance().getString("viewletfarm.noAccount"),
				account != null ? account.getLink() : null);
	}

	public ClientPool getClientPool() {
		return pool;
	}

	/** Logs the client in to the account's service, at the address the account's settings give. */
	public void connect(ViewletFarmClient client) throws AppException {
		if (client.isConnected() && !relogin) {
			return;
		}
		ToolItem account = getAccount();
		if (account == null) {
			throw new AppException("viewletfarm.noAccount");
		}
		if (client.isConnected()) {
			client.logout();
		}
		relogin = false;
		client.login(account.getLink(), account.getDescription(), account.getTooltip());
	}

	/** Drops the loaded items after the account changed; they are fetched again at the next load. */
	public void reset() {
		relogin = true;
		setRootTitle();
		root.clearContent();
		selection.clear();
		selection.setGroup(null);
		current = root;
		if (shown) {
			fireEvent(CONNECTED, Boolean.FALSE);
		}
	}

	public void refreshPanel(BasePanel panel) {
		QMainWindow window = QMainApp.getMainWindow();
		if (window != null && window.getCurrentPanel() == panel) {
			window.refreshActions();
		}
	}

	// ---- busy

	public boolean isBusy() {
		return busyCount > 0;
	}

	public void setBusy(boolean busy) {
		boolean was = isBusy();
		busyCount += busy ? 1 : -1;
		if (was != isBusy()) {
			fireEvent(BUSY, Boolean.valueOf(isBusy()));
		}
	}

	// ---- the shown group

	public ViewletItem getCurrent() {
		return current;
	}

	public ViewletItem getCurrentItem() {
		return current;
	}

	/** Shows the item in the tree. */
	public void setCurrent(ViewletItem item) {
		current = item;
		shown = true;
		fireEvent(ITEM, item);
	}

	public void showItem(ViewletItem item) {
		showItem(item, true);
	}

	/** Has the views list the items of the group, fetching them first when load is set. */
	public void showItem(ViewletItem item, boolean load) {
		current = item;
		selection.setGroup(item);
		if (load && item.getContent() == null) {
			LoadAction.INSTANCE.loadItem(item);
		}
		LinkedList<ViewletItem> shownItems = new LinkedList<ViewletItem>();
		shownItems.add(item);
		fireEvent(SELECTION, shownItems);
	}

	/** The items of the group were fetched. */
	public void updateItem(ViewletItem item) {
		fireEvent(ITEM, item);
	}

	// ---- the selection

	public Selection getSelection() {
		return selection;
	}

	public LinkedList<ViewletItem> getSelectedItems() {
		return selection;
	}

	public ViewletItem getSelectedItem() {
		return selection.isEmpty() ? null : selection.getFirst();
	}

	/** The selected items: the detail panel shows the last one. */
	public LinkedList<ViewletItem> getItems() {
		return selection;
	}

	public void setSelectedItem(ViewletItem item) {
		selection.clear();
		if (item != null) {
			selection.add(item);
		}
	}

	public void setSelection(LinkedList<ViewletItem> items) {
		if (items != selection) {
			selection.clear();
			if (items != null) {
				selection.addAll(items);
			}
		}
		fireEvent(SELECTION, items);
	}

	public void select(ViewletItem item) {
		LinkedList<ViewletItem> items = new LinkedList<ViewletItem>();
		items.add(item);
		setSelection(items);
	}

	/** A view's selection changed: a selected group is opened, its items fetched if needed. */
	public void broadcastSelection(LinkedList items) {
		setSelection(items);
		ViewletItem first = items == null || items.isEmpty() ? null : (ViewletItem) items.getFirst();
		if (first != null && first.isGroup()) {
			current = first;
			selection.setGroup(first);
			if (first.getContent() == null && !first.isPending()) {
				LoadAction.INSTANCE.loadItem(first);
			}
		}
	}

	// ---- changes sent back by the service

	/** A file was sent: it joins the shown group. */
	public void addItem(ViewletItem item) {
		ViewletItem group = current.isGroup() ? current : root;
		group.addChild(item);
		group.markChildrenReady();
		fireEvent(ADDED, item);
	}

	public void removeItems(LinkedList items) {
		for (Iterator it = items.iterator(); it.hasNext();) {
			ViewletItem item = (ViewletItem) it.next();
			if (item.getParent() != null) {
				item.getParent().getChildren().remove(item);
			}
			selection.remove(item);
		}
		fireEvent(REMOVED, items);
	}

	/** Takes the newer descriptions of the files. */
	public void storeFiles(QVFFileInfo[] files) {
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			ViewletItem item = findItem(root, files[i].getId());
			if (item != null) {
				item.setInfo(files[i]);
			}
		}
		fireEvent(CHANGED, files);
	}

	private static ViewletItem findItem(ViewletItem from, int id) {
		if (from.getId() == id) {
			return from;
		}
		for (int i = 0; i < from.getChildCount(); i++) {
			ViewletItem found = findItem((ViewletItem) from.getChildren().get(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
