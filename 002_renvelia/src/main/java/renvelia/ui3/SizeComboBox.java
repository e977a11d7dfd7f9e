/*
 * A combo box over StyleEditor's size list, read and written as int; getSelectedSize returns -1
 * when nothing is selected.
 */
package renvelia.ui3;

import javax.swing.JComboBox;

import renvelia.edit.StyleEditor;

public class SizeComboBox extends JComboBox {

	public SizeComboBox() {
		super(StyleEditor.getSizes());
		setPrototypeDisplayValue(new Integer(999));
	}

	public int getSelectedSize() {
		Integer size = (Integer) getSelectedItem();
		if (size != null) {
			return size.intValue();
		} else {
			return -1;
		}
	}

	public void setSelectedSize(int size) {
		setSelectedItem(new Integer(size));
	}
}
