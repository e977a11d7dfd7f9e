/*
 * Header mouse listener for a SortableTable. A click maps its x position to a model column, either
 * flips the sort direction or changes the sort column, re-sorts the rows and repaints the header.
 */
package renvelia.viewletfarm;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.TableColumnModel;

class HeaderClickListener extends MouseAdapter {

    private final SortableTable xtable;

    private HeaderClickListener(SortableTable xtable) {
        this.xtable = xtable;
    }

    public void mouseClicked(MouseEvent e) {
        // This cast assumes the listener sits on a SortHeader, which SortableTable creates as its
        // header.
        SortHeader header = (SortHeader) e.getSource();
        TableColumnModel columnModel = header.getColumnModel();
        int vc = columnModel.getColumnIndexAtX(e.getX());
        int mc = xtable.convertColumnIndexToModel(vc);

        // Example: with sortColumn 2, a click on model column 2 toggles ascending. A click on
        // column 3 makes 3 the sort column and keeps the current direction.
        if (xtable.getSortColumn() == mc) {
            xtable.toggleSortOrder();
            if (ViewletItem.DEBUG) {
                xtable.setSortColumn(mc);
            }
        } else {
            xtable.setSortColumn(mc);
        }
        xtable.getSortableModel().sort();
        header.repaint();
    }

    HeaderClickListener(SortableTable x0, FarmTag nx1) {
        this(x0);
    }
}
