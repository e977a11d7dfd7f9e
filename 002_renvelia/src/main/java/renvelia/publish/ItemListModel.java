package renvelia.publish;

import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * Manages list of items.
 */
class ItemListModel extends AbstractListModel
{
	/**
	 * The parent panel.
	 */
	private final ItemListPanel owner;

	/**
	 * Creates new model for given owner.
	 * 
	 * @param owner The owner panel.
	 */
	public ItemListModel(ItemListPanel owner)
	{
		super();
		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	public Object getElementAt(int index)
	{
		return PublishManager.getInstance().getItem(index);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.ListModel#getSize()
	 */
	public int getSize()
	{
		return PublishManager.getInstance().getItemCount();
	}

	/**
	 * Adds new item to the model.
	 * 
	 * @param newItem the item to be added.
	 */
	public void addItem(PublishItem newItem)
	{
		PublishManager.getInstance().addItem(newItem);

		int index = getSize();
		fireIntervalAdded(ItemListModel.this, index, index);
		PublishManager.getInstance().save();
	}

	/**
	 * Removes the item from the model.
	 * 
	 * @param item The item to be removed.
	 */
	public void removeItem(PublishItem item)
	{
		int index = PublishManager.getInstance().getItems().indexOf(item);
		if (index >= 0)
		{
			PublishManager.getInstance().removeItem(item);
			fireIntervalRemoved(ItemListModel.this, index, index);
			PublishManager.getInstance().save();
		}
	}

	/**
	 * Updates the item in the model.
	 * 
	 * @param item the item to be updated.
	 */
	public void updateItem(PublishItem item)
	{
		int index = PublishManager.getInstance().getItems().indexOf(item);
		if (index >= 0)
		{
			PublishEvent publishEvent = null;
			publishEvent = new PublishEvent(PublishManager.getInstance(), 1, item);
			PublishManager.getInstance().notifyListeners(publishEvent);
			fireContentsChanged(ItemListModel.this, index, index);
			PublishManager.getInstance().save();
		}
	}

	/**
	 * Moves the item in the model one position upwards.
	 * 
	 * @param item the item to be updated.
	 * @returns the new index of the item.
	 */
	public int moveItemUp(PublishItem item)
	{
		Vector items = PublishManager.getInstance().getItems();
		int index = items.indexOf(item);
		items.removeElementAt(index);
		PublishEvent publishEvent = null;
		publishEvent = new PublishEvent(PublishManager.getInstance(), 2, item);
		PublishManager.getInstance().notifyListeners(publishEvent);
		fireIntervalRemoved(ItemListModel.this, index, index);
		index--;
		if (index < 0)
		{
			index = 0;
		}
		if (index > items.size())
		{
			index = items.size();
		}
		items.insertElementAt(item, index);
		publishEvent = new PublishEvent(PublishManager.getInstance(), 0, item);
		PublishManager.getInstance().notifyListeners(publishEvent);
		fireIntervalAdded(ItemListModel.this, index, index);
		PublishManager.getInstance().save();
		return index;
	}

	/**
	 * Moves the item in the model one position downwards.
	 * 
	 * @param item the item to be updated.
	 * @returns the new index of the item.
	 */
	public int moveItemDown(PublishItem item)
	{
		Vector items = PublishManager.getInstance().getItems();
		int index = items.indexOf(item);
		items.removeElementAt(index);
		PublishEvent publishEvent = null;
		publishEvent = new PublishEvent(PublishManager.getInstance(), 2, item);
		PublishManager.getInstance().notifyListeners(publishEvent);
		fireIntervalRemoved(ItemListModel.this, index, index);
		index++;
		if (index < 0)
		{
			index = 0;
		}
		if (index > items.size())
		{
			index = items.size();
		}
		items.insertElementAt(item, index);
		publishEvent = new PublishEvent(PublishManager.getInstance(), 0, item);
		PublishManager.getInstance().notifyListeners(publishEvent);
		fireIntervalAdded(ItemListModel.this, index, index);
		PublishManager.getInstance().save();
		return index;
	}
}
