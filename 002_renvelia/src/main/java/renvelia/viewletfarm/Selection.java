package renvelia.viewletfarm;

import java.util.LinkedList;

/**
 * The selected items of the workspace, and the group whose items the views list.
 */
public class Selection extends LinkedList<ViewletItem> {

	private ViewletItem group;

	void setGroup(ViewletItem group) {
		this.group = group;
	}

	/** The items the views list: those of the shown group, or null before one is loaded. */
	public LinkedList<ViewletItem> getItems() {
		return group == null ? null : group.getChildren();
	}

	/** The number of items the views list. */
	public int count() {
		LinkedList<ViewletItem> items = getItems();
		return items == null ? 0 : items.size();
	}
}
