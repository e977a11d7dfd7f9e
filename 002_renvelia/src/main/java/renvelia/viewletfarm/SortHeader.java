/*
 * Header for a SortableTable that paints normally, then tiles the table's descending icon across
 * the full width along its bottom edge.
 */
package renvelia.viewletfarm;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import renvelia.ui.ImageCache;

class SortHeader extends JTableHeader {

    private final SortableTable xtable;

    public SortHeader(SortableTable xtable, TableColumnModel cm) {
        super(cm);
        this.xtable = xtable;
    }

    public void paint(Graphics g) {
        super.paint(g);

        Dimension size = getSize();
        // The y offset puts the icon's bottom edge on the header's bottom edge; a header shorter
        // than the icon gets a negative offset.
        ImageCache.tileHorizontally(this, g, SortableTable.getDescIcon(), 0, size.height - SortableTable.getDescIcon().getIconHeight(), size.width);
    }
}
