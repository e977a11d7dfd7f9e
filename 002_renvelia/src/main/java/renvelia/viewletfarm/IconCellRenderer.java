/*
 * Renders a table header cell as an opaque, padded label in the SortableTable header font, showing
 * the column value as text and a sort icon when that column is the table's sort column. Each call
 * reconfigures and returns the same label instance, and paint then draws one more icon in the
 * cell's top right corner.
 */
package renvelia.viewletfarm;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

class IconCellRenderer extends JLabel implements TableCellRenderer {

	/**
	 * Kept because the renderer method's own table parameter shadows this field, so sort state is
	 * always read through this.table.
	 */
	private final SortableTable table;

	public IconCellRenderer(final SortableTable t, final int align) {
		super();
		table = t;
		setBorder(new EmptyBorder(3, 4, 3, 4));
		setHorizontalAlignment(align);
		setFont(SortableTable.getHeaderFont());
		setOpaque(true);
		setText(decode(""));
	}

	public Component getTableCellRendererComponent(final JTable table, final Object value,
			final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		final boolean e = false | ViewletItem.flag;
		setText(value.toString());
		// The view column is converted to its model index before comparing, so the indicator stays
		// on the right column after columns are reordered.
		if (SortableTable.peekSortColumn(this.table) == this.table.convertColumnIndexToModel(column)) {
			// With ViewletItem.flag false, an ascending sort shows the sorted icon, any other sort
			// state shows the unsorted icon, and columns that are not sorted get no icon.
			if (SortableTable.peekAscending(this.table)) {
				setIcon(SortableTable.getSortedIcon());
				if (!e) {
					return this;
				}
			}
			setIcon(SortableTable.getUnsortedIcon());
			if (!e) {
				return this;
			}
		}
		setIcon(null);
		return this;
	}

	public void paint(final Graphics g) {
		super.paint(g);
		final Dimension d = getSize();
		// The icon is right-aligned at y 3, the top border inset, on every header cell whatever
		// its sort state; a 100-pixel cell with a 16-pixel icon draws it at x 84.
		SortableTable.getAscIcon().paintIcon(this, g, d.width - SortableTable.getAscIcon().getIconWidth(), 3);
	}

	// XOR-decodes an obfuscated string literal with a five-byte key
	private static String decode(final String v) {
		final char[] ca = v.toCharArray();
		final int ca_len = ca.length;
		for (int i = 0; i < ca_len; i++) {			 	
			int a;
			switch (i % 5) {
			case 0: {
				a = 94;
				break;
			}
			case 1: {
				a = 103;
				break;
			}
			case 2: {
				a = 35;
				break;
			}
			case 3: {
				a = 34;
				break;
			}
			default: {
				a = 38;
				break;
			}
			}			
			ca[i] ^= a;
		}
		return new String(ca);
	}
	


	
}
