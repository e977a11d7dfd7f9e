/*
 * Orders row indexes, given as boxed Integers, by the values the model holds in the table's
 * current sort column. It reverses the result when the table sorts descending.
 */
package renvelia.viewletfarm;

import java.util.Comparator;

/**
 * Compares two rows of the table model by the values of the table's sort column.
 */
class RowComparator implements Comparator {

	private final SortableTable table;
	private final VectorTableModel model;

	RowComparator(SortableTable table, VectorTableModel model) {
		this.table = table;
		this.model = model;
	}

	public int compare(Object a, Object b) {
		int column = SortableTable.peekSortColumn(table);
		Object va = model.getValueAt(((Integer) a).intValue(), column);
		Object vb = model.getValueAt(((Integer) b).intValue(), column);
		int result;
		// Values of the same Comparable class use their natural order. Any other pair is compared
		// as text ignoring case, so null becomes "null", and Integer 10 against String "9" sorts
		// "10" first.
		if (va instanceof Comparable && vb != null && va.getClass() == vb.getClass()) {
			result = ((Comparable) va).compareTo(vb);
		} else {
			result = String.valueOf(va).compareToIgnoreCase(String.valueOf(vb));
		}
		return SortableTable.peekAscending(table) ? result : -result;
	}
}
