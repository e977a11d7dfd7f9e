package renvelia.viewletfarm;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Base class for any custom cell renderer used to draw a table cell.
 */
public class BaseCellRenderer extends JLabel implements TableCellRenderer {
    
    ///////////////////////////////////////////////////
    // Lifecycle ...

    public BaseCellRenderer() {
        
        setBackground(SortableTable.getHeaderColor());
        setOpaque(true);
    }

    ////////////////////////////////////////////////////
    // TableCellRenderer Interface ...

    /**
     * This method is sent to us by the JTable when it needs to draw a
     * cell. 
     */
    public Component getTableCellRendererComponent(
            JTable table,
            Object object,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {
        
        // start with ourself
        return this;
    }

};
