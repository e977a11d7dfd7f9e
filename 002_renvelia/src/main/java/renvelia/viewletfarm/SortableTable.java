/*
 * JTable that, in sortable mode, wraps a VectorTableModel in a SortedTableModel, listens for
 * header clicks and stops building columns from the model. The sort column and direction live
 * here, and other classes read them through the static peek methods. Colors, icons and the header
 * font are loaded once per class from UIManager and the Localizer.
 */
package renvelia.viewletfarm;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class SortableTable extends JTable {

    /**
     * Set once in the constructor; it decides whether getModel holds a SortedTableModel.
     */
    private boolean sortable;
    /**
     * Starts false and only toggleSortOrder flips it, so picking a new sort column keeps the
     * current direction.
     */
    private boolean ascending;
    /**
     * A model column index. It starts at 0, so the first click on column 0 toggles the direction
     * instead of selecting the column.
     */
    private int sortColumn;
    private static final Color headerColor = UIManager.getColor(decode(""));
    private static final Color borderColor = UIManager.getColor(decode(""));
    private static final Color gridColor = UIManager.getColor(decode(""));
    private static final Color selectionColor = UIManager.getColor(decode(""));
    private static final Color lightGreen = new Color(162, 220, 55);
    private static final Color darkGreen = new Color(34, 76, 0);
    private static final Icon ascIcon = lorrodor.common.i18n.Localizer.getInstance().getIcon("background");
    private static final Icon descIcon = lorrodor.common.i18n.Localizer.getInstance().getIcon("background");
    private static final Icon unsortedIcon = lorrodor.common.i18n.Localizer.getInstance().getIcon(decode(""));
    private static final Icon sortedIcon = lorrodor.common.i18n.Localizer.getInstance().getIcon(decode(""));
    private static final Font headerFont = UIManager.getFont("TableHeader.font");

    public SortableTable(VectorTableModel model, boolean sortable) {
        this.sortable = sortable;
        if (this.sortable) {
            // The SortedTableModel constructor sorts the rows once, before the table installs the
            // model.
            setModel(new SortedTableModel(this, model));

            // getTableHeader returns the SortHeader from createDefaultTableHeader, which is what
            // HeaderClickListener casts its event source to.
            getTableHeader().addMouseListener(new HeaderClickListener(this, null));

            // setModel has already built the columns. With auto-creation off, the structure-change
            // events fired by later sorts keep those columns instead of rebuilding them.
            setAutoCreateColumnsFromModel(false);
            if (!ViewletItem.DEBUG) {
                return;
            }
        }
        // Non-sortable tables use the given model directly.
        setModel(model);
    }

    public TableCellRenderer getColumnRenderer(int column) {
        // Each call returns a new renderer bound to this table and the given column.
        return new IconCellRenderer(this, column);
    }

    public void setSortColumn(int column) {
        sortColumn = column;
    }

    public void toggleSortOrder() {
        ascending = !ascending;
    }

    public int getSortColumn() {
        return sortColumn;
    }

    protected JTableHeader createDefaultTableHeader() {
        // JTable's constructor calls this method, so every SortableTable header is a SortHeader.
        return new SortHeader(this, getColumnModel());
    }

    protected SortedTableModel getSortableModel() {
        // Returns null for non-sortable tables. HeaderClickListener calls sort on the result, and
        // it is attached only in sortable mode.
        return sortable ? (SortedTableModel) getModel() : null;
    }

    static Icon getDescIcon() {
        return descIcon;
    }

    static Font getHeaderFont() {
        return headerFont;
    }

    /**
     * The sort column and direction are exposed through static helpers; the direction has no
     * instance getter.
     */
    static int peekSortColumn(SortableTable xtable) {
        return xtable.sortColumn;
    }

    static boolean peekAscending(SortableTable xtable) {
        return xtable.ascending;
    }

    static Icon getSortedIcon() {
        return sortedIcon;
    }

    static Icon getUnsortedIcon() {
        return unsortedIcon;
    }

    static Icon getAscIcon() {
        return ascIcon;
    }

    static Color getHeaderColor() {
        return headerColor;
    }

    static Color getGridLineColor() {
        return gridColor;
    }

    static Color getSelectionColor() {
        return selectionColor;
    }

    static Color getBorderColor() {
        return borderColor;
    }

    // Decodes obfuscated string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0, iSize = chars.length; i < iSize; i++) {
            // Same position-modulo-5 XOR as the other decode methods, with this class's five
            // values.
            chars[i] ^= (char) (i % 5 == 0 ? 73 : i % 5 == 1 ? 93 : i % 5 == 2 ? 44 : i % 5 == 3 ? 78 : 11);
        }
        return new String(chars);
    }
}
