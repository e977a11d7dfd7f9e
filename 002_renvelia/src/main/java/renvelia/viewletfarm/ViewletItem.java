package renvelia.viewletfarm;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.Icon;

/**
 * An item of the workspace: the root of the account, one of its folders or one of its
 * viewlet files, as described by the QVFFileInfo the hosting service returns.
 */
public class ViewletItem {

	// switches the views read; they stay off
	public static boolean flag;
	public static boolean TESTING;
	public static boolean DEBUG;
	public static boolean altLayout;
	public static boolean breakFlag;

	private QVFFileInfo info;
	private String title;
	private String subtitle;
	private ViewletItem parent;
	private LinkedList<ViewletItem> children;
	private boolean loaded;
	private boolean ready;
	private boolean pending;
	private long storedTime;

	/** The root of the account's files. */
	public ViewletItem(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
		ready = true;
	}

	/** A folder or a file of the account. */
	public ViewletItem(QVFFileInfo info) {
		setInfo(info);
		loaded = !info.isFolder();
	}

	QVFFileInfo getInfo() {
		return info;
	}

	/** Takes the newer description of the file, and the state of its local copy. */
	void setInfo(QVFFileInfo info) {
		this.info = info;
		File file = getLocalFile();
		storedTime = file != null ? file.lastModified() : 0;
	}

	void setTitle(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}

	// ---- the tree of items

	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	ViewletItem getParent() {
		return parent;
	}

	public LinkedList<ViewletItem> getChildren() {
		return children;
	}

	public int getChildCount() {
		return children == null ? 0 : children.size();
	}

	public void clearChildren() {
		children = new LinkedList<ViewletItem>();
	}

	public void addChild(ViewletItem child) {
		if (children == null) {
			clearChildren();
		}
		child.parent = this;
		children.add(child);
	}

	/** The item after this one in its group, or null. */
	public ViewletItem getNext() {
		if (parent == null) {
			return null;
		}
		int index = parent.children.indexOf(this);
		return index + 1 < parent.children.size() ? (ViewletItem) parent.children.get(index + 1) : null;
	}

	public void markChildrenReady() {
		for (int i = 0; i < getChildCount(); i++) {
			((ViewletItem) children.get(i)).ready = true;
		}
	}

	// ---- state

	public boolean isReady() {
		return ready;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	/** True while a task works on the item. */
	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	/** The items of a loaded group, or null when they are to be fetched. */
	public LinkedList<ViewletItem> getContent() {
		return loaded ? children : null;
	}

	/** Has the items of the group fetched again at the next load. */
	public void clearContent() {
		loaded = false;
	}

	public boolean isGroup() {
		return info == null || info.isFolder();
	}

	public boolean isExpandable() {
		return isGroup();
	}

	public boolean isLoadable() {
		return isGroup() && !pending;
	}

	/** A task is running on the item: 0 while a group loads, 1 while a file is sent. */
	public boolean isModal() {
		return pending;
	}

	public int getModalType() {
		return isGroup() ? 0 : 1;
	}

	// ---- description

	public int getId() {
		return info != null ? info.getId() : -1;
	}

	/** The id of the file on the service, null for the root. */
	public Integer getKey() {
		return info != null ? Integer.valueOf(info.getId()) : null;
	}

	public String getName() {
		return info != null ? info.getName() : title;
	}

	public String getFileName() {
		return info != null ? info.getName() : title;
	}

	public String getTitle() {
		if (info == null) {
			return title;
		}
		return info.getTitle() != null && info.getTitle().length() > 0 ? info.getTitle() : info.getName();
	}

	public String getSubtitle() {
		return info != null ? info.getName() : subtitle;
	}

	public String getDescription() {
		return info != null ? info.getDescription() : "";
	}

	public String getSummary() {
		return getDescription();
	}

	/** The root stands for a message: its title and subtitle tell the account. */
	public boolean isMessage() {
		return info == null;
	}

	public boolean isItemDetail() {
		return info != null;
	}

	/** 1 while the message's items are not loaded, 0 after. */
	public int getType() {
		return loaded ? 0 : 1;
	}

	public Hashtable getAttributes() {
		return info != null && info.getAttributes() != null ? info.getAttributes() : new Hashtable();
	}

	public Hashtable getStatistics() {
		return info != null ? info.getAttributes() : null;
	}

	public Icon getIcon() {
		return null;
	}

	public boolean isPublished() {
		return hasFile();
	}

	public int getSize() {
		return info != null ? info.getSizeKb() : 0;
	}

	public double getPrice() {
		return getSize();
	}

	public Date getDate() {
		return info != null ? info.getModifiedDate() : null;
	}

	public double getRating() {
		return info != null ? info.getVersion() : 0;
	}

	/** A checked out file: the date is when it was checked out. */
	public boolean hasExpiration() {
		return info != null && info.isCheckedOut();
	}

	public Date getExpiration() {
		return info != null ? info.getCheckedOutDate() : null;
	}

	public boolean isOnSale() {
		return hasExpiration();
	}

	public Date getSaleEnd() {
		return getExpiration();
	}

	public boolean hasDiscount() {
		return isModified();
	}

	public boolean isSoldOut() {
		return !isCached();
	}

	// ---- the local copy

	/** True for a viewlet file, false for a folder. */
	public boolean hasFile() {
		return info != null && !info.isFolder();
	}

	/** The local copy of the file: in the directory it was checked out to. */
	public File getLocalFile() {
		if (!hasFile() || info.getCheckedOutDir() == null || info.getCheckedOutDir().length() == 0) {
			return null;
		}
		return new File(info.getCheckedOutDir(), info.getName());
	}

	public File getFile() {
		return getLocalFile();
	}

	public boolean isCached() {
		File file = getLocalFile();
		return file != null && file.exists();
	}

	public boolean isStored() {
		return isCached();
	}

	/** The file is checked out to the user, who may change the local copy. */
	public boolean isOfflineAvailable() {
		return hasFile() && info.isCheckedOut();
	}

	/** The local copy changed since it was saved or sent. */
	public boolean isModified() {
		return isCached() && getLocalFile().lastModified() != storedTime;
	}

	public boolean isSaved() {
		return info != null && !info.isCheckedOut();
	}
}
