/*
 * Fills a combo box with five one-pixel strokes that differ only in their dash pattern. Each entry
 * is drawn as a sample line instead of text, and a stroke is mapped back to its entry by its dash
 * array.
 */
package renvelia.edit.palette;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Arrays;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * A combo box of line styles: solid, dotted and dashed strokes.
 */
public class StrokeChooser extends JComboBox {

  private static final float[][] dashes = {
    {1f}, {1f, 2f}, {4f, 4f}, {8f, 4f}, {8f, 4f, 1f, 4f}
  };

  public StrokeChooser() {
    for (int i = 0; i < dashes.length; i++) {
      addItem(new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 3f, dashes[i], 0f));
    }
    setRenderer(new StrokeRenderer());
  }

  public BasicStroke getSelectedStroke() {
    return (BasicStroke) getSelectedItem();
  }

  /**
   * Selects the style of the given stroke, or none for null.
   */
  public void setStroke(BasicStroke stroke) {
    if (stroke != null) {
      for (int i = 0; i < getItemCount(); i++) {
        // Only the dash arrays are compared, so width, caps and joins are ignored; a stroke with
        // no dash array matches no item, since each item has one.
        if (Arrays.equals(((BasicStroke) getItemAt(i)).getDashArray(), stroke.getDashArray())) {
          setSelectedIndex(i);
          return;
        }
      }
    }
    setSelectedIndex(-1);
  }

  private static class StrokeRenderer extends DefaultListCellRenderer {
    private BasicStroke stroke;

    public Component getListCellRendererComponent(JList list, Object value, int index,
        boolean isSelected, boolean cellHasFocus) {
      // The label gets empty text; the stroke is kept so that paintComponent, run for this cell
      // right after, draws it.
      JLabel label = (JLabel) super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
      stroke = (BasicStroke) value;
      label.setPreferredSize(new Dimension(60, 16));
      return label;
    }

    protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      // The stroke is null when the combo box has no selection, and then only the empty label is
      // painted.
      if (stroke != null) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(getForeground());
        g2.setStroke(stroke);
        g2.drawLine(4, getHeight() / 2, getWidth() - 4, getHeight() / 2);
      }
    }
  }
}
