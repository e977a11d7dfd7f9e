package renvelia.viewletfarm;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * A specialized renderer for items in a the status column.
 */
class StatusCellRenderer
extends AlignedCellRenderer
implements TableCellRenderer {
    
    ///////////////////////////////////////////////////
    // Lifecycle ...

    /**
     * Creates a new View item cell renderer.
     */
    public StatusCellRenderer(ViewletTablePanel model) {
        super(SwingConstants.LEFT);

        // hang on to model so we have access to items quickly
        this.model = model;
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

        boolean testing = ViewletItem.TESTING;
        
        // icon depends on the state of the row's item
        ViewletItem item = model.getItem(row);
        if (item != null) {
            
            // icon for the modal type of modal items
            if (item.isModal()) {
                if (item.getModalType() == 0) {
                    setIcon(ViewletTablePanel.getSortIcon());
                    if (!testing) {
                        return super.getTableCellRendererComponent(table, object, isSelected,
                                hasFocus, row, column);
                    }
                }
                if (item.getModalType() == 1) {
                    setIcon(ViewletTablePanel.getFilterIcon());
                    if (!testing) {
                        return super.getTableCellRendererComponent(table, object, isSelected,
                                hasFocus, row, column);
                    }
                }
                setIcon(ViewletTablePanel.getDeleteIcon());
                if (!testing) {
                    return super.getTableCellRendererComponent(table, object, isSelected,
                            hasFocus, row, column);
                }
            }
            
            // ready items show save or open icons
            if (item.isReady()) {
                if (item.isModified() && !item.isSaved()) {
                    setIcon(ViewletTablePanel.getSaveIcon());
                    if (!testing) {
                        return super.getTableCellRendererComponent(table, object, isSelected,
                                hasFocus, row, column);
                    }
                }
                setIcon(ViewletTablePanel.getOpenIcon());
                if (testing) {
                    setIcon(ViewletTablePanel.getPlayIcon());
                }
            }
            else {
                setIcon(ViewletTablePanel.getPlayIcon());
            }
        }

        return super.getTableCellRendererComponent(table, object, isSelected,
                hasFocus, row, column);
    }
    
    // our hook to give us access to the items
    private final ViewletTablePanel model;

};
