/*
 * An entry in the options card list, holding a title, a card key, an icon and a sort order. Items
 * compare by order alone.
 */
package renvelia.options;

import javax.swing.Icon;

class ListItem implements Comparable{

	private String title;
	private String key;
	private Icon icon;
	private int order;

	public ListItem(String title, String key, Icon icon, int order){
		this.title = title;
		this.key = key;
		this.icon = icon;
		this.order = order;
	}

	public Icon getIcon(){
		return icon;
	}

	public String getKey(){
		return key;
	}

	public String getTitle(){
		return title;
	}

	/**
	 * Any argument that is not a ListItem throws ClassCastException. Two items with equal order
	 * compare as 0 even when their keys differ.
	 */
	public int compareTo(Object obj){
		int result;
		ListItem item = (ListItem)obj;

		if(order < item.order)
			result = -1;

		else if(order > item.order)
			result = 1;

		else
			result = 0;

		return result;
	}

}
