package renvelia.viewletfarm;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

/**
 * A specialized renderer for items in header or index columns.
 */
public class AlignedCellRenderer extends BaseCellRenderer {
    
    ///////////////////////////////////////////////////
    // Lifecycle ...

    /**
     * Creates a new custom item cell renderer.
     */
    public AlignedCellRenderer(int align) {
        super();
        
        // borders and foreground are constant
        setBorder(new EmptyBorder(2,5,2,5));
        setForeground(SortableTable.getGridLineColor());
        setHorizontalAlignment(align);
        setFont(SortableTable.getHeaderFont());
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

        // set text, which is what we display
        setText(object.toString());

        // background depends on selection
        if (isSelected) {
            setForeground(SortableTable.getSelectionColor());
            setBackground(SortableTable.getBorderColor());
            
            if (ViewletItem.TESTING) {
                setForeground(SortableTable.getGridLineColor());
                setBackground(SortableTable.getHeaderColor());
            }
        }
        else {
            setForeground(SortableTable.getGridLineColor());
            setBackground(SortableTable.getHeaderColor());
        }

        // reset the reused component
        return super.getTableCellRendererComponent(table, object, isSelected,
                hasFocus, row, column);
    }

};
