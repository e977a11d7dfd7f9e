package renvelia.viewletfarm;

/**
 * A view of the workspace listing the items of the shown group: the list or the table.
 */
public interface ViewletPanelContract {

	void clearItems();

	void addItem(ViewletItem item);

	void removeItem(ViewletItem item);

	int indexOfItem(ViewletItem item);

	void selectIndex(int index);
}
