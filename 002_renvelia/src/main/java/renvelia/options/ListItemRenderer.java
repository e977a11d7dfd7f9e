/*
 * Renders ListItem values by letting the default renderer apply selection and focus styling first,
 * then replacing its icon and text with the item's own.
 */
package renvelia.options;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class ListItemRenderer extends DefaultListCellRenderer{

	public ListItemRenderer(){
		super();
	}

	public Component getListCellRendererComponent(JList list, Object value,
		int index, boolean isSelected, boolean cellHasFocus){

		super.getListCellRendererComponent(list, value, index, isSelected,
			cellHasFocus);

		// Every list value must be a ListItem, or the cast throws.
		ListItem item = (ListItem)value;

		setIcon(item.getIcon());

		setText(item.getTitle());

		return this;
	}

}
