/*
 * Places every child at one fixed cell size in a grid whose column count fits the width of the
 * enclosing JViewport, or of the container when it has no viewport parent. preferredLayoutSize
 * computes and stores columnCount and rowCount, and layoutContainer, computeColumns and indexAt
 * read those stored values, so they rely on the preferred size having been asked for first. With
 * wrap on and more children than one row holds, the leftover width is spread as equal gaps around
 * the columns.
 */
package renvelia.inline;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;

import javax.swing.JViewport;

/**
 * Lays out equally sized cells in rows that wrap to the container width.
 */
public class WrapLayout implements LayoutManager {
    //  Variables
    private Dimension cellSize;
    private Dimension preferredSize;
    private int hMargin, vMargin;
    private int rowCount, columnCount;
    private boolean wrap;

    //  Constructors
    public WrapLayout(Dimension size, int hMargin, int vMargin, boolean wrap) {
        super();
        this.cellSize = size;
        this.hMargin = hMargin;
        this.vMargin = vMargin;
        this.wrap = wrap;
        // Minimum size, and preferred size when empty: one cell with a margin on each side.
        preferredSize = new Dimension(hMargin + size.width + hMargin, vMargin + size.height + vMargin);
    }

    /**
     * @return Returns the rowCount.
     */
    public final int getRowCount() {
        return rowCount;
    }

    /**
     * @return Returns the columnCount.
     */
    public final int getColumnCount() {
        return columnCount;
    }

    /**
     * @return Returns the hMargin.
     */
    public final int getHMargin() {
        return hMargin;
    }

    /**
     * @return Returns the vMargin.
     */
    public final int getVMargin() {
        return vMargin;
    }

    /**
     * @return Returns the wrap.
     */
    public boolean isWrap() {
        return wrap;
    }

    /**
     * @param wrap The wrap to set.
     */
    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    /**
     * @param parent
     * @return horizontal spacing between cells
     */
    public final int computeColumns(Container parent) {
        // Returns the horizontal gap. It is hMargin when wrapping is off or all children fit in
        // one row; otherwise, for example, width 600, no insets, 3 columns of 150 give (600 - 450)
        // / 4 = 37.
        if (!wrap || parent.getComponentCount() <= getColumnCount()) {
            return hMargin;
        }
        Dimension size = getTargetSize(parent);
        Insets insets = parent.getInsets();
        return (size.width - (insets.left + insets.right + (getColumnCount() * cellSize.width))) / (columnCount + 1);
    }

    //  Utility methods
    public int indexAt(Container parent, Point drop) {
        // Maps the drop point to a row and column by the cell pitch and then clamps the index to
        // 0..componentCount, so a drop past the last cell inserts at the end.
        int row = drop.y / (getVMargin() + cellSize.height);
        int column = drop.x / (computeColumns(parent) + cellSize.width);
        int index = (row * getColumnCount()) + column;
        if (index < 0) {
            index = 0;
            if (!ViewerPanel.abortFlag) {
                return index;
            }
        }
        if (index > parent.getComponentCount()) {
            index = parent.getComponentCount();
        }
        return index;
    }

    //  Implement LayoutManager
    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension minimumLayoutSize(Container target) {
        return preferredSize;
    }

    public Dimension preferredLayoutSize(Container target) {
        int componentCount = target.getComponentCount();
        if (componentCount == 0) {
            return preferredSize;
        }
        Dimension size = getTargetSize(target);
        Insets insets = target.getInsets();
        // Counts how many cells plus margins fit; for example, width 600 with a 10 margin and 150
        // cells gives 590 / 160 = 3, and at least 1 column is always used.
        columnCount = (size.width - (hMargin + insets.left + insets.right)) / (cellSize.width + hMargin);
        if (columnCount <= 0) {
            columnCount = 1;
        }
        // For example, 7 children in 3 columns round up to 3 rows.
        rowCount = (int) Math.ceil((double) componentCount / (double) columnCount);
        int preferredHeight = rowCount * (cellSize.height + vMargin);
        // The preferred width stays one cell wide so the viewport width, not the content, decides
        // the columns; the height adds one vMargin per row plus one more.
        return new Dimension(hMargin + cellSize.width + hMargin, vMargin + preferredHeight);
    }

    public void layoutContainer(Container parent) {
        boolean abort = ViewerPanel.abortFlag;
        Insets insets = parent.getInsets();
        Point offset = new Point();
        // Uses the counts stored by preferredLayoutSize and stops at the first index past the last
        // child.
        int xMargin = computeColumns(parent);
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                int itemIndex = (i * columnCount) + j;
                if (itemIndex >= parent.getComponentCount()) {
                    return;
                }
                Component component = parent.getComponent(itemIndex);
                // x = left inset + gap + column × (cell width + gap), with the gap from
                // computeColumns.
                offset.x = insets.left + xMargin + (j * (cellSize.width + xMargin));
                offset.y = insets.top + vMargin + (i * (cellSize.height + vMargin));
                component.setBounds(offset.x, offset.y, cellSize.width, cellSize.height);
                if (abort) {
                    break;
                }
            }
            if (abort) {
                break;
            }
        }
    }

    protected Dimension getTargetSize(Container parent) {
        Container container = parent.getParent();
        // Inside a JViewport the visible size is used, so the columns follow the visible width
        // rather than the panel's own width.
        if (container != null && container instanceof JViewport) {
            return container.getSize();
        } else {
            return parent.getSize();
        }
    }
}
/* class WrapLayout */
