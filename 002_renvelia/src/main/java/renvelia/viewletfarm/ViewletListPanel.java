package renvelia.viewletfarm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import renvelia.viewletfarm.actions.LoadAction;
import renvelia.viewletfarm.actions.OpenFileLocationAction;
import renvelia.viewletfarm.actions.SaveAllAction;

/**
 * A ViewletListPanel is a panel that displays the items in a list.
 * The list is implemented as a JList.
 *
 */

public class ViewletListPanel
    extends  JPanel
    implements ViewletPanelContract,
    Labelled ,
    MouseListener ,
    ListSelectionListener
{
    private DefaultListModel listModel;
    private JList list;

    /**
     * Constructor
     */

    public ViewletListPanel()
    {
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);

        listModel = new DefaultListModel();
        list = new JList(listModel);

        // set the cell renderer
        list.setCellRenderer(new OfferCellRenderer());

        // listen for mouse events to display the menu
        list.addMouseListener(this);

        // Listen to list selection events.
        list.addListSelectionListener(this);

        // display the items as a scrolled list
        JScrollPane listScroller = new JScrollPane(list);
        listScroller.setBorder (BorderFactory.createEmptyBorder( ));
        add(listScroller, "Center");

        // Listen for broadcasts
        OfferStore.getInstance().addListener(this);
    }

    /**
     * Shows popup menu.
     *
     * @param point  the x, y integer coordinates
     */
    private void showPopup(Point point)
    {
        // select row corresponding to the location that was moused
        int index = list.locationToIndex(point);
        list.setSelectedIndex( index );

        // Get a reference to the tool bar
        ToolBarPanel tb = ToolBarPanel.getInstance();

        // Show the tool bar
        tb.showAt(list, point);
    }

    /**
     * Return the item count.
     *
     * @return the number of items in the list
     */
    public int getItemCount()
    {
        return listModel.getSize();
    }

    /**
     * Return the item at row index.
     *
     * @param row -- specified row in table
     * @return the specified item
     */
    public ViewletItem getItem( int row )
    {
        return ( (ViewletItem) listModel.get( row ) );
    }

    /**
     * Add all the items to the list.
     *
     * @param items   the specified items
     */
    public void addAll(LinkedList items)
    {
        boolean b = ViewletItem.breakFlag;
        for(Object item : items)
        {
            listModel.addElement(item);
            if (b) return;
        }

        invalidate();
    }

    /**
     * Add the item to the list.
     *
     * @param item   the specified item
     */
    public void addItem( ViewletItem item )
    {
        listModel.addElement( item );
        invalidate();
    }

    /**
     * Remove an item from the list.
     *
     * @param item  the specified item
     */
    public void removeItem( ViewletItem item )
    {
        listModel.removeElement( item );
        invalidate();
    }

    /**
     *  Remove all the items from the list.
     */
    public void clearItems()
    {
        listModel.removeAllElements();
        invalidate();
    }

    /**
     * Find the item in the list.
     *
     * @param item An item
     * @return the row index -- -1 if item not found in list
     */
    public int indexOfItem( ViewletItem item )
    {
        return listModel.indexOf( item );
    }

    /**
     * Select the item (row) at the specified row index and make sure
     * the item is visible -- that the containing panel has scrolled
     * to show it.
     *
     * @param index  the specified row to select and make visible
     */
    public void selectIndex(int index)
    {
        list.setSelectedIndex(index);
        list.ensureIndexIsVisible(index);
    }

    /**
     * Respond to selection changes on the list.
     *
     * @param listSelectionEvent  the specified event
     */
    public void valueChanged(ListSelectionEvent listSelectionEvent)
    {
        boolean b = ViewletItem.breakFlag;
        if (listSelectionEvent.getValueIsAdjusting()) return;
        if (list != null && list.getModel().getSize() > 0)
        {
          Object[] values = list.getSelectedValues();
          if (values != null)
          {
            LinkedList selection = new LinkedList();
            for (int i = 0; i < values.length; i++)
            {
                selection.add(values[i]);
                if (b) return;
            }

            // notify all other panels that selection changed
            OfferStore.getInstance().broadcastSelection(selection);
          }
        }
    }

    /**
     * Respond if user clicks on an item.
     *
     * @param mouseEvent  the specified event
     */
    public void mouseClicked(MouseEvent mouseEvent)
    {
        boolean b = ViewletItem.breakFlag;
        if( mouseEvent.getClickCount() > 1)
        {
            ViewletItem item = (ViewletItem) list.getSelectedValue();
            if (item != null)
            {
                // a double click runs the first available action
                if( item.isLoadable() )
                {
                    if (!LoadAction.INSTANCE.isAvailable())
                        return;
                    LoadAction.INSTANCE.actionPerformed(null);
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

    public void mousePressed(MouseEvent mouseEvent)
    {
            if( mouseEvent.isPopupTrigger() )
            {
                showPopup(mouseEvent.getPoint());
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
     *  Handle a selection broadcast. When the first selected item is a group,
     *  the list is reloaded with its items.
     *
     * @param event The event generated by the receipt of a  broadcast.
     */
    public void handleEvent( FieldEvent event )
    {
        if( event.getKey().equals( "selection" ) )
        {
            LinkedList items = (LinkedList) event.getValue();

            // next make sure that the broadcast is not null
            if( items != null && items.size() > 0 )
            {
                ViewletItem item = (ViewletItem) items.getFirst();

                // only react when the first item is a group
                if( item.isGroup() )
                {
                    // remove all of the items from the list
                    clearItems();

                    // load newly selected items
                    if (item.getChildren() != null && item.getChildCount() > 0)
                        addAll( item.getChildren() );
                }
            }
        }
    }

    private static String decodeString(String s) {
        char c[] = s.toCharArray();
        int len = c.length;
        for (int i = 0; i < len; i++) {
           int n;
            switch (i % 5) {
                default: n = 126;break;
                case 0: n = 92;break;
                case 1: n = 104;break;
                case 2: n = 13;break;
                case 3: n = 103;break;
            }
            c[i] = (char)(c[i] ^ n);
           
        }
        return new String(c);
    }
}
