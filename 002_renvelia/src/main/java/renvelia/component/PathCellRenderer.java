/*
 * A table cell renderer that keeps the default look and adds a tooltip with the absolute path of
 * the file behind each row. It reads the row's ImageItem from RecordPanel.modelOf(owner), so it
 * must be attached to the table that shows that model.
 */
package renvelia.component;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import renvelia.ui.ImageItem;

class PathCellRenderer extends DefaultTableCellRenderer {
  private final RecordPanel owner;
  
  PathCellRenderer(RecordPanel owner) {
    super();
    this.owner = owner;
  }
  
  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column) {
    JLabel component = (JLabel)super.getTableCellRendererComponent(table,
                                                                   value,
                                                                   isSelected,
                                                                   hasFocus,
                                                                   row,
                                                                   column);
    // The row index passed to the renderer is used directly as the model index.
    ImageItem item = RecordPanel
      .modelOf(owner).getRow(row);
    // When getRow returns null for a row past the end, the tooltip is left unchanged.
    if (item != null) {
      component.setToolTipText(item.getFile().getAbsolutePath());
    }
    return component;
  }
}
