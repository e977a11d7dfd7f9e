package renvelia.component;

import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import renvelia.ui.ImageItem;
import lorrodor.common.dialog.BaseDialog;

class FileTableModel extends AbstractTableModel {
  private static final int COLUMN_NAME = 0;
  private static final int COLUMN_SIZE = 1;
  private static final int COLUMN_CHECKED = 2;
  
  private Vector rows;
  
  private final RecordPanel owner;
  
  private FileTableModel(RecordPanel owner) {
    super();
    this.owner = owner;
    rows = new Vector(20, 20);
  }
  
  public String getColumnName(int column) {
    if (column == 0) {
      return RecordPanel.getTitleKey();
    }
    else if (column == 1) {
      return RecordPanel.getCountKey();
    }
    else {
      return RecordPanel.getEmptyKey();
    }
  }
  
  public int getRowCount() {
    return rows.size();
  }
  
  public int getColumnCount() {
    return 3;
  }
  
  public Object getValueAt(int row, int column) {
    if (column == 0) {
      return((ImageItem)rows.elementAt(row)).getFile().getName();
    }
    else if (column == 1) {
      BufferedImage image =
        ((ImageItem)rows.elementAt(row)).getImage();
      return new StringBuffer()
        .append(image.getWidth())
        .append("\u00d7")
        .append(image.getHeight())
        .toString();
    }
    else {
      ImageItem item = (ImageItem)rows.elementAt(row);
      return new Boolean(item.isEnabled());
    }
  }

    public Class getColumnClass(int param) {
        if (param == 2)
            return RecordPanel.cachedClass == null ?
                    (RecordPanel.cachedClass = RecordPanel.loadClass("java.lang.Boolean")):RecordPanel.cachedClass;
        else
            return super.getColumnClass(param);
    }

  public boolean isCellEditable(int row, int column) {
    if (column < 2) {
      return false;
    }
    else {
      return true;
    }
  }
  
  public void setValueAt(Object value, int row, int column) {
    if (column == 2) {
      ((ImageItem)rows.elementAt(row)).setEnabled(((Boolean)value).booleanValue());
    }
  }
  
  public int addRows(Vector newRows) {
    boolean b = BaseDialog.interrupted;
    int firstRow = rows.size();
    int lastRow = firstRow + newRows.size() - 1;
    int i = 0;
    do {
      if (i < newRows.size()) {
        rows.add(newRows.elementAt(i));
        if (b)
          break;
        i++;
        continue;
      }
      fireTableRowsInserted(firstRow, lastRow);
      break;
    } while (true);
    return firstRow;
  }
  
  public void removeRows(int rowsToRemove[]) {
    boolean b = BaseDialog.interrupted;
    Vector newRows = new Vector(rows.size());
    for (int i = 0; i < rows.size(); i++) {
      boolean found = false;
      for (int j = 0; j < rowsToRemove.length; j++) {
        if (rowsToRemove[j] == i) {
          found = true;
          if (! b)
            break;
        }
        if (b)
          break;
      }
      if (! found) {
        newRows.add(rows.elementAt(i));
        if (b)
          break;
      }
    }
    rows = newRows;
    for (int i = 0; i < rowsToRemove.length; i++) {
      fireTableRowsDeleted(rowsToRemove[i], rowsToRemove[i]);
      if (b)
        break;
    }
    int row = -1;
    if (rowsToRemove.length > 0) {
      row = rowsToRemove[0] - 1;
    }
    if (row > 0 && row < rows.size()) {
      RecordPanel
        .tableOf(owner).setRowSelectionInterval(row, row);
      if (! b)
        return;
    }
    if (rows.size() != 0) {
      RecordPanel
        .tableOf(owner).setRowSelectionInterval(0, 0);
    }
  }
  
  public void toggleRows(int[] indices) {
    for (int i = 0; i < indices.length; i++) {
      ImageItem item = (ImageItem)rows.elementAt(indices[i]);
      item.setEnabled(! item.isEnabled());
      fireTableRowsUpdated(indices[i], indices[i]);
      if (BaseDialog.interrupted)
        break;
    }
  }
  
  public Vector getRows() {
    return rows;
  }
  
  public ImageItem getRow(int row) {
    if (row >= rows.size()) {
      return null;
    }
    
    return (ImageItem)rows.elementAt(row);
  }

  FileTableModel(RecordPanel param, Object param1) {
      this(param);
  }

    private static String decodeText(String obj) {
        char[] chars = obj.toCharArray();
        int l = chars.length;

        for (int i = 0; i < l; i++) {
            char c0 = chars[i];
            int r = i % 5;
            char e;
            if (r == 0) {
                e = 'z';
            } else if (r == 1) {
                e = 'S';
            } else if (r == 2) {
                e = 'F';
            } else if (r == 3) {
                e = 'M';
            } else {
                e = 'p';
            }
            chars[i] = (char) (c0 ^ e);
        }

        return new String(chars);

    }
}
