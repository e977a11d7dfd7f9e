/*
 * Shows offer items as an eight-column sortable table and keeps that table in step with the shared
 * OfferStore selection. The constructor fills the column names and then calls initTable, which
 * builds an ItemTableModel over the rows and columnNames vectors, wraps it in a SortableTable and
 * applies stored column widths and renderers. A single or multiple row selection is broadcast as a
 * list of items through OfferStore. An incoming "selection" broadcast whose first item is a group
 * replaces all rows with that group's children. Column widths are written back to PreferenceStore
 * on a type-0 preference event, and a group of static getters exposes the shared icons, texts and
 * the date format.
 */
package renvelia.viewletfarm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import renvelia.command.UndoableAction;
import renvelia.viewletfarm.actions.LoadAction;
import renvelia.viewletfarm.actions.OpenFileLocationAction;
import renvelia.viewletfarm.actions.SaveAllAction;
import lorrodor.common.prefs.PreferenceEvent;
import lorrodor.common.prefs.PreferenceListener;
import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.i18n.Localizer;

/**
 * A ViewletTablePanel is a panel that displays
 * the items in a sortable table.
 *
 */

public class ViewletTablePanel
    extends  JPanel
    implements ViewletPanelContract,
    Labelled,
    MouseListener,
    ListSelectionListener,
    PreferenceListener
{
    /**
     * Row storage handed to ItemTableModel in initTable; the add, remove and clear methods reach
     * it again through tableModel.getRows().
     */
    private Vector rows = new Vector();
    /**
     * Header labels filled by the constructor; there must be eight entries before initTable runs,
     * because it configures columns 0 through 7 by index.
     */
    private Vector columnNames = new Vector();
    private SortableTable table;
    private ItemTableModel tableModel;
    /**
     * Each icon and localized text below is looked up once, when the class loads, and is shared by
     * every panel instance.
     */
    private static final Icon sortIcon = Localizer.getInstance().getIcon(ViewletTablePanel.decodeString(""));
    private static final Icon filterIcon = Localizer.getInstance().getIcon(ViewletTablePanel.decodeString(""));
    private static final Icon deleteIcon = Localizer.getInstance().getIcon(ViewletTablePanel.decodeString(""));
    private static final Icon playIcon  = Localizer.getInstance().getIcon(ViewletTablePanel.decodeString(""));
    private static final Icon openIcon = Localizer.getInstance().getIcon(ViewletTablePanel.decodeString(""));
    private static final Icon saveIcon = Localizer.getInstance().getIcon(ViewletTablePanel.decodeString(""));

    /**
     * Eight mode codes, numbered 0 through 7.
     */
    final private static int MODE_0  = 0x0;
    final private static int MODE_1   = 0x1;
    final private static int MODE_2  = 0x2;
    final private static int MODE_3   = 0x3;
    final private static int MODE_4    = 0x4;
    final private static int MODE_5    = 0x5;
    final private static int MODE_6 = 0x6;
    final private static int MODE_7  = 0x7;

    /**
     * Short date and short time format, created in initTable and handed out through getDateFormat.
     */
    private DateFormat dateFormat;

    final private static String TEXT_1="";

    final private static String TEXT_2="";

    final private static String TEXT_3="";

    private static final String titleText = Localizer.getInstance().getString("viewletfarm.detail.noExpiry");

    private static final String emptyText = Localizer.getInstance().getString(ViewletTablePanel.decodeString(""));

    private static final String tooltipText = Localizer.getInstance().getString(ViewletTablePanel.decodeString(""));

    final private static String TEXT_4="";

    final private static String TEXT_5="";

    final private static String TEXT_6="";

    final private static String TEXT_7="";

    final private static String TEXT_8="";

   
    final private static String TEXT_9="";

    /**
     * Constructor
     */

    public ViewletTablePanel()
    {
        // PreferenceStore registration comes before initTable, so onChange checks that table is
        // not null in case an event arrives before the table exists.
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        PreferenceStore.getInstance().addListener(this);

        // add columns

        columnNames.add(Localizer.getInstance().getString("viewletfarm.table.name"));
        columnNames.add(Localizer.getInstance().getString("viewletfarm.table.description"));
        columnNames.add(Localizer.getInstance().getString("viewletfarm.table.rating"));
        columnNames.add(Localizer.getInstance().getString("viewletfarm.table.replies"));
        columnNames.add(Localizer.getInstance().getString("viewletfarm.table.size"));
        columnNames.add(Localizer.getInstance().getString("viewletfarm.table.sent"));
        columnNames.add(Localizer.getInstance().getString("viewletfarm.table.expires"));
        columnNames.add(Localizer.getInstance().getString("viewletfarm.table.version"));

        // Must follow the column-name additions, since the model copies columnNames and initTable
        // indexes eight columns.
        initTable();

        // add mouse listener to table so we can popup
        // the table menu
        table.addMouseListener(this);

        JScrollPane pane = new JScrollPane(table);


        pane.setBorder(BorderFactory.createEmptyBorder());
        pane.setOpaque(false);
        pane.getViewport().setOpaque(false);
        // The selection listener goes on the table's selection model rather than on the table, so
        // valueChanged sees row selection changes.
        table.getSelectionModel().addListSelectionListener(this);
        add(pane, "Center");

        // Registers for OfferStore broadcasts, which arrive in handleEvent.
        OfferStore.getInstance().addListener(this);

    }

    /**
     * Lays out and repaints the table and this panel again.
     */
    public void refreshLayout()
    {
        // Invalidates, validates and repaints the table first and then this panel, so row changes
        // made straight on the model's vector show on screen.
        table.invalidate();
        table.validate();
        table.repaint();

        invalidate();
        validate();
        repaint();
    }

    /**
     * Shows popup menu.
     *
     * @param point  the x, y integer coordinate
     */
    private void showPopup(Point point)
    {
        // Uses the row that is already selected, not the row under the pointer, so no popup
        // appears when nothing is selected.
        int row = table.getSelectedRow();
        if( row == -1 || getItem( row ) == null )
            return;

        ToolBarPanel tb = ToolBarPanel.getInstance();
        tb.showAt(table, point);
    }

    /**
     * Return the item count.
     *
     * @return the number of rows in the table
     */
    public int getItemCount()
    {
        return tableModel.getRowCount();
    }

    /**
     * Return the item at row index.
     *
     * @param row -- specified row in table
     * @return the specified item
     */
    public ViewletItem getItem( int row )
    {
        // Reads the model's row vector directly; a row outside 0 to getItemCount() - 1 makes
        // Vector.get throw.
        return( (ViewletItem) tableModel.getRows().get( row ) );
    }

    /**
     * Add all the items to the table.
     *
     * @param items   the specified items
     */
    public void addAll(LinkedList items)
    {
        // A null list adds nothing, which lets handleEvent pass a group's children without
        // checking them first.
        if( items == null )
            return;

        // ViewletItem.breakFlag is read again after each item, so when it is true only the first
        // item is added.
        for(ViewletItem item : (Iterable<ViewletItem>) items)
        {
            addItem(item);
            if (ViewletItem.breakFlag) break;
        }
    }

    /**
     * Add the item to the table.
     *
     * @param item   the specified item
     */
    public void addItem( ViewletItem item )
    {
        // Changes the model's row vector in place; callers such as handleEvent follow up with
        // refreshLayout so the table repaints.
        tableModel.getRows().add( item );
    }

    /**
     * Remove an item from the table.
     *
     * @param item  the specified item
     */
    public void removeItem( ViewletItem item )
    {
        tableModel.getRows().remove( item );
    }

    /**
     *  Remove all the items from the table.
     */
    public void clearItems()
    {
        tableModel.getRows().removeAllElements();
    }

    /**
     * Find the item in the table.
     *
     * @param item An item
     * @return the row index -- -1 if item not found in table
     */
    public int indexOfItem( ViewletItem item )
    {
        return tableModel.getRows().indexOf( item );
    }

    /**
     * Select the row in the table.
     */
    public void selectIndex( int index )
    {
        // Selects exactly one row; JTable throws IllegalArgumentException when index is outside
        // the current row range.
        table.setRowSelectionInterval( index, index );
    }

    /**
     * Respond if user double clicks on the row.
     *
     * @param mouseEvent  the specified event
     */
    public void mouseClicked(MouseEvent mouseEvent)
    {
        // The break flag is read once, on entry, and decides whether one action or several
        // available actions run.
        boolean b = ViewletItem.breakFlag;
        if( mouseEvent.getClickCount() > 1 )
        {
            int row = table.getSelectedRow();
            if( row != -1  )
            {
                ViewletItem item = getItem(row);
                if( item != null )
                {
                    // a double click runs the first available action
                    if( item.isLoadable() )
                    {
                        // A loadable item whose LoadAction is unavailable ends the click here, so
                        // the later actions are not tried for it.
                        if (!LoadAction.INSTANCE.isAvailable())
                            return;
                        LoadAction.INSTANCE.actionPerformed(null);
                        // With the flag false, running LoadAction ends the handler; with it true,
                        // control falls through to the open-location and save actions.
                        if (!b)
                            return;
                    }

                    if(OpenFileLocationAction.INSTANCE.isAvailable())
                    {
                        OpenFileLocationAction.INSTANCE.actionPerformed(null);
                        if (!b)
                            return;
                    }

                    if(SaveAllAction.saveAllAction.isAvailable())
                    {
                        SaveAllAction.saveAllAction.actionPerformed(null);
                    }
                }
            }
        }



    }

    /**
     * Both press and release are checked because platforms differ in which of the two reports the
     * popup trigger.
     */
    public void mousePressed(MouseEvent mouseEvent)
    {
        {
            if( mouseEvent.isPopupTrigger() )
            {
                showPopup(mouseEvent.getPoint());
            }
        }
    }

    public void mouseReleased(MouseEvent mouseEvent)
    {
        {
            if( mouseEvent.isPopupTrigger() )
            {
                showPopup(mouseEvent.getPoint());
            }

        }
    }

    public void mouseEntered(MouseEvent mouseEvent)
    {
        // do nothing
    }

    public void mouseExited(MouseEvent mouseEvent)
    {
        // do nothing
    }

    /**
     * Respond to selection changes on the table.
     *
     * @param listSelectionEvent  the specified event
     */
    public void valueChanged( ListSelectionEvent listSelectionEvent )
    {

        boolean b = ViewletItem.breakFlag;
        // Intermediate events during a drag are skipped, so one broadcast is sent per finished
        // selection change.
        if (listSelectionEvent.getValueIsAdjusting()) return;
        // Each selected row index is turned into its item through getItem; an empty selection
        // still broadcasts an empty list.
        int[] values = table.getSelectedRows();
        if (values != null)
        {
          LinkedList selection = new LinkedList();
          for( int i = 0; i < values.length; i++ )
          {
              selection.add( getItem( values[ i ] ) );

              // When the flag is true, the handler returns after collecting the first item and no
              // broadcast is sent.
              if (b) return;
          }
          // notify listeners that selection changed
          OfferStore.getInstance().broadcastSelection( selection );
        }
    }

    /**
     * Initialize the table.
     */
    protected void initTable()
    {
        boolean b = ViewletItem.breakFlag;
        // create a model to maintain the table data
        tableModel = new ItemTableModel( this, rows, columnNames);

        // create a table with a model
        table = new SortableTable(tableModel, true);

        // Created here rather than at field declaration, so it exists before any cell is drawn.
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

        table.setShowHorizontalLines(false);
        table.setShowVerticalLines(false);
        // With auto-resize off, the stored preferred widths are kept as they are and the table
        // scrolls horizontally instead of squeezing columns.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setColumnSelectionAllowed(false);
        table.setIntercellSpacing(new Dimension(0, 1));

        TableColumnModel tc = table.getTableHeader().getColumnModel();

        // Each column takes its width from the preference key viewletfarm.columnN and falls back
        // to the given default, for example 150 for column 0, when no value is stored.
        tc.getColumn(0).setPreferredWidth(PreferenceStore.getInstance().getInt( "viewletfarm.column0", 150));
        tc.getColumn(0).setHeaderRenderer(table.getColumnRenderer(2));

        tc.getColumn(1).setPreferredWidth(PreferenceStore.getInstance().getInt( "viewletfarm.column1", 130));
        tc.getColumn(1).setHeaderRenderer(table.getColumnRenderer(2));

        tc.getColumn(2).setPreferredWidth(PreferenceStore.getInstance().getInt( "viewletfarm.column2", 70));
        tc.getColumn(2).setHeaderRenderer(table.getColumnRenderer(2));

        tc.getColumn(3).setPreferredWidth(PreferenceStore.getInstance().getInt( "viewletfarm.column3", 60));
        tc.getColumn(3).setHeaderRenderer(table.getColumnRenderer(2));

        tc.getColumn(4).setPreferredWidth(PreferenceStore.getInstance().getInt( "viewletfarm.column4", 45));
        tc.getColumn(4).setHeaderRenderer(table.getColumnRenderer(2));

        tc.getColumn(5).setPreferredWidth(PreferenceStore.getInstance().getInt( "viewletfarm.column5", 100));
        tc.getColumn(5).setHeaderRenderer(table.getColumnRenderer(2));

        tc.getColumn(6).setPreferredWidth(PreferenceStore.getInstance().getInt( "viewletfarm.column6", 110));
        tc.getColumn(6).setHeaderRenderer(table.getColumnRenderer(2));

        tc.getColumn(7).setPreferredWidth(PreferenceStore.getInstance().getInt( "viewletfarm.column7", 50));
        tc.getColumn(7).setHeaderRenderer(table.getColumnRenderer(2));

        // cell renderers for the columns
        TableColumnModel tm = table.getColumnModel();
        // Column 0 uses a renderer that receives this panel; the other seven columns share the
        // same alignment setting, 2.
        StatusCellRenderer statusRenderer = new StatusCellRenderer(this);
        tm.getColumn(0).setCellRenderer(statusRenderer);

        tm.getColumn(1).setCellRenderer(new AlignedCellRenderer(2));
        tm.getColumn(2).setCellRenderer(new AlignedCellRenderer(2));
        tm.getColumn(3).setCellRenderer(new AlignedCellRenderer(2));
        tm.getColumn(4).setCellRenderer(new AlignedCellRenderer(2));
        tm.getColumn(5).setCellRenderer(new AlignedCellRenderer(2));
        tm.getColumn(6).setCellRenderer(new AlignedCellRenderer(2));
        tm.getColumn(7).setCellRenderer(new AlignedCellRenderer(2));

        // Sets a one-character text to measure the renderer's preferred height, uses that as the
        // row height and then clears the text again.
        statusRenderer.setText("X");
        table.setRowHeight(statusRenderer.getPreferredSize().height);
        statusRenderer.setText("");

        if (UndoableAction.buttonCount != 0) ViewletItem.breakFlag = !b;
    }

    /**
     * Stores the column widths when the preferences are saved.
     *
     * @param event The event generated by the receipt of a preference change.
     */
    public void onChange( PreferenceEvent event )
    {
        // Only events of type 0 are handled, and the table check covers events that arrive during
        // construction, before initTable has run.
        if( event.getType() == 0 && table != null)
        {
            TableColumnModel tm = table.getTableHeader().getColumnModel();

            // Each key here matches the key initTable reads, so widths the user sets by dragging
            // come back on the next start.
            PreferenceStore.getInstance().setInt( "viewletfarm.column0", tm.getColumn(0).getPreferredWidth() );
            PreferenceStore.getInstance().setInt( "viewletfarm.column1", tm.getColumn(1).getPreferredWidth() );
            PreferenceStore.getInstance().setInt( "viewletfarm.column2", tm.getColumn(2).getPreferredWidth() );
            PreferenceStore.getInstance().setInt( "viewletfarm.column3", tm.getColumn(3).getPreferredWidth() );
            PreferenceStore.getInstance().setInt( "viewletfarm.column4", tm.getColumn(4).getPreferredWidth() );
            PreferenceStore.getInstance().setInt( "viewletfarm.column5", tm.getColumn(5).getPreferredWidth() );
            PreferenceStore.getInstance().setInt( "viewletfarm.column6", tm.getColumn(6).getPreferredWidth() );
            PreferenceStore.getInstance().setInt( "viewletfarm.column7", tm.getColumn(7).getPreferredWidth() );
        }
    }

    /**
     *  Handle a selection broadcast. When the first selected item is a group,
     *  the table is reloaded with its items.
     *
     * @param event The event generated by the receipt of a  broadcast.
     */
    public void handleEvent( FieldEvent event )
    {

        // Only "selection" broadcasts are handled; other keys are ignored.
        if( event.getKey().equals( "selection" ) )
        {
            LinkedList items = (LinkedList) event.getValue();
            if( items != null && items.size() > 0 )
            {
                // Only the first item in the broadcast is looked at; further selected items do not
                // affect what is loaded.
                ViewletItem item = (ViewletItem) items.getFirst();
                // A non-group first item leaves the table untouched, so choosing a plain item
                // elsewhere does not clear these rows.
                if( item.isGroup() )
                {
                    // remove all of the items from the table
                    clearItems();

                    // load newly selected items
                    addAll( item.getChildren() );

                    // now refresh table
                    refreshLayout();
                }
            }
        }
    }

    static String getTooltipText(){
        return tooltipText;
    }

    static String getEmptyText(){
        return emptyText;
    }

    /**
     * Takes the panel as an argument because the date format is an instance field set in
     * initTable; it is null if that method has not run.
     */
    static DateFormat getDateFormat(ViewletTablePanel itemTablePanel){
        return itemTablePanel.dateFormat;
    }

    static String getTitleText(){
        return titleText;
    }

    static Icon getSortIcon(){
        return sortIcon;
    }

    static Icon getFilterIcon(){
        return filterIcon;
    }

    static Icon getDeleteIcon(){
        return deleteIcon;
    }

    static Icon getSaveIcon(){
        return saveIcon;
    }

    static Icon getOpenIcon(){
    	            return openIcon;
    }

    static Icon getPlayIcon(){
        return playIcon;
    }

    /**
     * Each character is XORed with one of five fixed values chosen by its position modulo 5, so
     * the output has the same length, and running it twice gives back the input.
     */
    private static String decodeString(String s) {
        char c[] = s.toCharArray();
        int len = c.length;
        for (int i = 0; i < len; i++) {
           int n;
            switch (i % 5) {
                default: n = 40;break;
                case 0: n = 10;break;
                case 1: n = 7;break;
                case 2: n = 82;break;
                case 3: n = 80;break;
            }
            c[i] = (char)(c[i] ^ n);
            
        }
        return new String(c);
    }
}
