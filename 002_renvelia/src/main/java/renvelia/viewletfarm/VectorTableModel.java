/*
 * Abstract table model whose rows and column names are held in Vectors. Subclasses supply
 * getValueAt and read rows through getRows, and every column entry must be a String.
 */
package renvelia.viewletfarm;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public abstract class VectorTableModel extends AbstractTableModel {

    private Vector rows;
    private Vector columns;

    public VectorTableModel(Vector rows, Vector columns) {
        this.rows = rows;
        this.columns = columns;
    }

    public int getColumnCount() {
        // The column count is the number of names, so names and getValueAt cases must stay in
        // step.
        return columns.size();
    }

    public String getColumnName(int columnIndex) {
        return (String) columns.get(columnIndex);
    }

    public int getRowCount() {
        // The count goes through getRows, so a subclass that overrides getRows also changes the
        // row count.
        return getRows().size();
    }

    public Vector getRows() {
        return rows;
    }

    /**
     * Swapping in a new Vector fires a data change; edits made directly to the Vector returned by
     * getRows fire nothing.
     */
    public void setRows(Vector rows) {
        this.rows = rows;
        fireTableDataChanged();
    }
}
