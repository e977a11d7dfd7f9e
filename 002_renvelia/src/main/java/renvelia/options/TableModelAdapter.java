/*
 * Presents TablePanel's row array as a table model and writes edits straight into that array.
 * Column 0 is editable, and column 2 only when the row's column 0 is Boolean.TRUE.
 */
package renvelia.options;

import java.awt.Color;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

class TableModelAdapter extends AbstractTableModel {
    final private TablePanel panel;

    TableModelAdapter(TablePanel tablePanel) {
        super();
        panel = tablePanel;
    }

    /**
     * The column count comes from the first row, so an empty row array throws. getColumnClass also
     * reads row 0, so its cells must not be null.
     */
    public int getColumnCount() { return TablePanel.getRows(panel)[0].length; }
    public int getRowCount() { return TablePanel.getRows(panel).length; }
    public Object getValueAt(int row, int col) { return TablePanel.getRows(panel)[row][col]; }
    public Class getColumnClass(int c) { return getValueAt(0, c).getClass(); }
    public boolean isCellEditable(int row, int col) { return (
            col == 0 || (col == 2 && TablePanel.getRows(panel)[row][0].equals(Boolean.TRUE)));}

    public void setValueAt (Object value, int row, int col) {
        TablePanel.getRows(panel)[row][col] = value;
        // Editing column 0 turns the text of column 3's renderer red. That one renderer serves
        // every row, and nothing here resets it. The cast requires a DefaultTableCellRenderer.
        if (col == 0) {
            ((DefaultTableCellRenderer)TablePanel
                    .getTable(panel)
                    .getColumnModel()
                    .getColumn(3)
                    .getCellRenderer())
                .setForeground(Color.red);
        }
	fireTableCellUpdated(row, col);
    }

}
