/*
 * Table model over a Vector of QVFHistory rows. Columns 0 to 3 show version, date, author and
 * comment, and the date is formatted with the owning HistoryDialog's formatter.
 */
package renvelia.viewletfarm;

import java.util.Vector;

class HistoryTableModel extends VectorTableModel {

    private final HistoryDialog owner;

    public HistoryTableModel(HistoryDialog owner, Vector rows, Vector columns) {
        super(rows, columns);
        this.owner = owner;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        QVFHistory item = (QVFHistory) getRows().get(rowIndex);
        switch (columnIndex) {
            case 0: // '\0'
                return item.getVersion();

            case 1: // '\001'
                return HistoryDialog.getDateFormat(owner).format(item.getDate());

            case 2: // '\002'
                return item.getAuthor();

            case 3: // '\003'
                return item.getComment();

        }
        // Any other column index yields an empty string instead of an error.
        return "";
    }
}
