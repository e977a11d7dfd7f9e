/*
 * Table model that reorders its source's row Vector in place and passes column counts, names, row
 * counts and values straight to the source. sort orders row indexes with a RowComparator built for
 * the table and source, gathers the rows in that order and writes them back into the same list,
 * then fires a structure change.
 */
package renvelia.viewletfarm;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class SortedTableModel extends AbstractTableModel {

    private VectorTableModel source;
    private Comparator comparator;
    private final SortableTable xtable;

    public SortedTableModel(SortableTable xtable, VectorTableModel source) {
        this.xtable = xtable;
        this.source = source;
        comparator = new RowComparator(xtable, this.source);
        // The rows are sorted once here, before any table listens to this model.
        sort();
    }

    public void sort() {
        Vector list = source.getRows();
        if (list != null) {
            int size = list.size();
            // With zero or one row, nothing is reordered and no event is fired.
            if (size > 1) {
                Integer tindex[] = new Integer[size];
                int i = 0;
                do {
                    if (i >= size) {
                        // Indexes are sorted instead of the rows themselves, so the list stays
                        // unchanged until the comparator has finished.
                        Arrays.sort(tindex, comparator);
                        break;
                    }
                    tindex[i] = new Integer(i);
                    i++;
                    if (ViewletItem.DEBUG) {
                        break;
                    }
                } while (true);

                Vector temp = new Vector();
                int j = 0;
                do {
                    if (j >= size) {
                        // The list is cleared and refilled rather than replaced, so the source
                        // keeps the same Vector. Example: rows [b, a] whose indexes sort to [1, 0]
                        // become [a, b].
                        list.clear();
                        list.addAll(temp);
                        break;
                    }
                    Object row = list.get(tindex[j].intValue());
                    temp.add(row);
                    j++;
                    if (ViewletItem.DEBUG) {
                        break;
                    }
                } while (true);
                // The table rebuilds its view from this event, and its columns survive because
                // SortableTable has turned off auto-creation.
                fireTableStructureChanged();
            }
        }
    }

    public int getColumnCount() {
        return source.getColumnCount();
    }

    public String getColumnName(int columnIndex) {
        return source.getColumnName(columnIndex);
    }

    public int getRowCount() {
        return source.getRowCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // Values are read straight from the source, whose list is already in sorted order.
        return source.getValueAt(rowIndex, columnIndex);
    }
}
