/*
 * Editable combo box whose entries persist in the preference store, under keys made of the prefix,
 * a decoded string and an index. loadHistory reads indices below maxItems, skips missing keys and
 * installs the found items as the model. saveHistory puts the selected item at the front of the
 * list and writes every entry back. Calling loadHistory first lets the saved list start from the
 * stored one.
 */
package renvelia.component;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.dialog.BaseDialog;

public class HistoryComboBox extends JComboBox
{

	private String keyPrefix;
	private int maxItems;
	private Vector history;

	public HistoryComboBox(String _keyPrefix, int _maxItems)
	{
		keyPrefix = _keyPrefix;
		maxItems = _maxItems;
		setEditable(true);

	} /* HistoryComboBox() */

	public String getKeyPrefix() { return keyPrefix; }
	public void setKeyPrefix(String s) { keyPrefix = s; }

	public int getMaxItems() { return maxItems; }
	public void setMaxItems(int n) { maxItems = n; }

	public void loadHistory()
	{
		boolean interrupted_HistoryComboBox_loadHistory = BaseDialog.interrupted;
		// Capacity is only a sizing hint; nothing below caps the vector at maxItems.
		history = new Vector(maxItems);
		for(int i=0; i <maxItems; i++)
		{
			String item = 
				(PreferenceStore.getInstance()
				.getString(keyPrefix + decode("") + i));
			// If the interrupted flag is set, loading returns after the first read, before
			// anything is added and before the model is replaced.
			if (interrupted_HistoryComboBox_loadHistory) return;
			// Missing keys are skipped, so indices compact: stored items at 0 and 2 load as
			// entries 0 and 1.
			if(item != null) history.add(item);
			if (interrupted_HistoryComboBox_loadHistory) break;
		}
		setModel(new DefaultComboBoxModel(history));
	} /* loadHistory() */

	public void saveHistory()
	{
		boolean interrupted_HistoryComboBox_saveHistory = BaseDialog.interrupted;
		String selectedItem = (String) getSelectedItem();
		
		// // do not store empty strings
		if(selectedItem != null && !(selectedItem.length() == 0))
		{
			// Take selected item and put as first element,
			// unless it already is the first element.
			if(history == null)
			{
				// Without an earlier load, the history starts with just the selected item; the
				// check below then finds it already first and does not insert it twice.
				history = new Vector(1);
				history.add(selectedItem);
			}
			// Older copies are not removed: history [a, b] with b selected becomes [b, a, b].
			if(history.size() <= 0 || !history.elementAt(0).equals(selectedItem))
			{
				history.insertElementAt(selectedItem,0);
			}
		}
		
		// // store the items, one by one
		if (history != null)
		{
			// All entries are written, so storage can hold more than maxItems, while loadHistory
			// reads back only the first maxItems indices.
			for(int i=0; i <history.size(); i++)
			{
				String item = (String) history.elementAt(i);
				PreferenceStore.getInstance()
					.setString(keyPrefix + decode("") + i, item);
				// A set interrupted flag stops writing after index 0.
				if (interrupted_HistoryComboBox_saveHistory) return;
			}
		}
	} /* saveHistory() */

	// XOR-decodes an embedded string
	private static String decode(String s)
	{
		// XORs each character with a five-key cycle chosen by position; the same routine reverses
		// itself.
		char[] chars = s.toCharArray();
		int length = chars.length;
		for(int i = 0; i < length; i++)
		{
			int key;
			switch(i % 5)
			{
			case 0:
				key = 111;
				break;
			case 1:
				key = 110;
				break;
			case 2:
				key = 118;
				break;
			case 3:
				key = 20;
				break;
			default:
				key = 47;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars);
	}

} /* HistoryComboBox */
