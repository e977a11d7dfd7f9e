/*
 * Shows the pages of the current document as thumbnails in a scrolling PageView, with the shared
 * ToolbarMenu above it and Pages, Edit and Tools menus added to the application menu bar.
 * setDocument takes the Scene from the undo controller, attaches both through the superclass and
 * fills the page view; filter refills the view on project events and announces a new title.
 * Selection events from the page view do three things: they open pages or show the context menu,
 * they update the shared selection, and they clear the toolbar's actions so these are recomputed.
 * Pages dragged inside the view are moved or copied through the undo controller. Edition changes
 * rebuild the toolbar, the context menu and the pages menu.
 */
package renvelia.inline;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.Collection;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import renvelia.QMainApp;
import renvelia.activation.Config;
import renvelia.activation.EditionListener;
import renvelia.command.OpenCommand;
import renvelia.command.actions.CaptureScreenshotAction;
import renvelia.command.actions.ExportPagesAction;
import renvelia.command.actions.SetBackgroundColorCommand;
import renvelia.command.history.ClearHistory;
import renvelia.command.action.MoveAction;
import renvelia.command.action.RefreshCommand;
import renvelia.command.action.ReloadAction;
import renvelia.command.QPreferenceCommand;
import renvelia.command.SaveDocumentCommand;
import renvelia.command.tools.OptionsCommand;
import renvelia.command.menu.PanelToggleCommand;
import renvelia.command.menu.TooltipToggleCommand;
import renvelia.command.publish.OpenStatsCommand;
import renvelia.command.publish.OpenViewletCommand;
import renvelia.component.ActionUpdatingMenu;
import renvelia.component.ClipboardSelectionBase;
import renvelia.component.IntArrayTransferable;
import renvelia.export2.Page;
import renvelia.export2.ProjectEvent;
import renvelia.export2.Scene;
import renvelia.export2.UndoController;
import renvelia.profile.ProfileEvent;
import renvelia.profile.ProfileManager;
import renvelia.profile.SettingsListener;
import renvelia.toolbar.CommandToolBar;
import renvelia.toolbar.ContextPopupMenu;
import renvelia.toolbar.ImageStripPanel;
import renvelia.toolbar.MenuHost;
import renvelia.ui.AutoScrollDropTarget;
import renvelia.ui.CommonUtils;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.system.SystemInfo;

/**
 * Panel showing the pages of the current document, with menus, toolbar and drag and drop of pages.
 */

public class ViewerPanel extends ClipboardSelectionBase implements MenuHost, ItemEventListener, DropTargetListener, EditionListener, SettingsListener {
	/**
	 * Singular and plural count words that getTitle appends after the page count.
	 */
	private static final String itemLabel = Localizer.getInstance().getString( decode("") );
	private static final String pluralLabel = Localizer.getInstance().getString( decode("") );
	private static final String pagesMenuTitle = Localizer.getInstance().getString( "menu.pages" );
	/**
	 * The mnemonic is the first character of the localized text, so that text must not be empty;
	 * otherwise charAt(0) throws while the class loads.
	 */
	private static final char pagesMenuMnemonic = Localizer.getInstance().getString( "menu.pages.mnemonic" )
		.charAt( 0 );
	private static final String editMenuTitle = Localizer.getInstance().getString( "menu.edit" );
	private static char editMenuMnemonic = Localizer.getInstance().getString( "menu.edit.mnemonic" )
		.charAt( 0 );
	private static final String toolsMenuTitle = Localizer.getInstance().getString( "menu.tools" );
	private static char toolsMenuMnemonic = Localizer.getInstance().getString( "menu.tools.mnemonic" )
		.charAt( 0 );
	private ActionUpdatingMenu pagesMenu;
	private ActionUpdatingMenu toolsMenu;
	/**
	 * The toolbar now placed in the center of toolbarPanel; updateCurrentMenu compares it by
	 * identity.
	 */
	private CommandToolBar currentMenu;
	/**
	 * Null until setDocument and again after reset; getTitle and refreshPages return early while
	 * it is null.
	 */
	private Scene document;
	private final static int defaultGap = 10;
	private PageView pageList = new PageView( defaultGap, defaultGap );
	private JPanel toolbarPanel;
	private DropTarget dropTarget;
	
	// when set, the handlers below fall through their usual early exits
	public static boolean abortFlag;

	public ViewerPanel()
	{
		// Registers this panel so onSelection receives the page view's selection events.
		pageList.addListener( this );
		
		// The page view becomes a drop target for copy or move, and this panel receives its drag
		// and drop callbacks.
		dropTarget = new AutoScrollDropTarget( pageList, DnDConstants.ACTION_COPY_OR_MOVE, this );
		
		JScrollPane scroller = new JScrollPane( pageList );
		scroller.setAutoscrolls( true );
		// Each scroll step is a quarter of a thumbnail; for example, a thumbnail 120 pixels tall
		// scrolls 30 pixels per unit.
		scroller.getVerticalScrollBar().setUnitIncrement( PageThumbnail.getThumbnailSize().height / 4 );
		scroller.getHorizontalScrollBar().setUnitIncrement( PageThumbnail.getThumbnailSize().width / 4 );
		scroller.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 0 ) ); // no border around the scroll pane
		add( scroller, "Center" );
		// Edition changes reach editionChanged and profile changes reach onEvent.
		Config.addEditionListener( this );
		ProfileManager.addListener( this );
		toolbarPanel = new JPanel( new BorderLayout() );
		toolbarPanel.add( new ImageStripPanel(), "East" );
		add( toolbarPanel, "North" );
		// Must run after toolbarPanel is created, since the toolbar is added into it.
		updateCurrentMenu();
	}

	/**
	 * Swaps toolbars only when getSettings returns a different object, which happens after
	 * ToolbarMenu.resetInstance. Overflow is turned off on the outgoing toolbar and on for the
	 * incoming one, so only the displayed toolbar has it enabled.
	 */
	private void updateCurrentMenu()
	{
		CommandToolBar nextMenu = getSettings();
		if ( nextMenu == currentMenu )
		{
			return;
		}
		if ( nextMenu != null )
		{
			if ( currentMenu != null )
			{
				toolbarPanel.remove( currentMenu );
				currentMenu.setOverflowEnabled(false);
			}
			nextMenu.setOverflowEnabled(true);
			toolbarPanel.add( nextMenu, "Center" );
			currentMenu = nextMenu;
		}
	}

	/**
	 * Re-points the action handler on every call, so a newly built toolbar is tied to this panel
	 * as well.
	 */
	public CommandToolBar getSettings()
	{
		CommandToolBar toolbar = ToolbarMenu.getInstance();
		toolbar.setActionHandler( (MenuHost) this );
		return toolbar;
	}

	/**
	 * Clears the toolbar's actions and asks the main window to refresh its actions, so command
	 * states follow the latest selection or clipboard change.
	 */
	private void refreshMenu()
	{
		CommandToolBar menu = getSettings();
		if ( menu != null )
		{
			menu.clearActions();
			QMainApp.getMainWindow().refreshActions();
		}
	}

	public ContextPopupMenu getMenu()
	{
		return ContextMenu.getInstance();
	}

	public String getName()
	{
		return Localizer.getInstance().getString( getSubtitle() );
	}

	public String getSubtitle()
	{
		return decode("");
	}

	/**
	 * Builds the undo manager's name, a fixed text, the page count with its count word, another
	 * fixed text and the formatted duration.
	 */
	public String getTitle()
	{
		if ( document == null )
		{
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append( getController().getUndoManager().getName() +
			decode("") );
		buffer.append( document.getPageCount() );
		// A count of 0 or 1 takes the else branch and the singular word; for example, 3 pages give
		// the plural word.
		if ( document.getPageCount() > 1 )
		{
			buffer.append( " " + pluralLabel );
			if (abortFlag) buffer.append( " " + itemLabel );
		}
		else
		{
			buffer.append( " " + itemLabel );
		}
		buffer.append( decode("") );
		long duration = document.getDuration();
		buffer.append( CommonUtils.formatTime( duration ) + "" );
		return buffer.toString();
	}

	public void setMenuBar( JMenuBar menuBar )
	{
		super.setMenuBar( menuBar );

		// The pages and tools menus are built once and reused on later calls, while a new edit
		// menu is built on every call.
		if ( pagesMenu == null )
		{
			pagesMenu = createPagesMenu();
		}
		menuBar.add( pagesMenu );

		ActionUpdatingMenu editMenu = new ActionUpdatingMenu( editMenuTitle );
		editMenu.setMnemonic( editMenuMnemonic );
		editMenu.add( RefreshCommand.INSTANCE.createMenuItem() );
		editMenu.add( ReloadAction.reloadAction.createMenuItem() );
		editMenu.add( ClearHistory.INSTANCE.createMenuItem() );
		editMenu.add( new JSeparator() );
		editMenu.add( OpenViewletCommand.INSTANCE.createMenuItem() );
		// The stats item is added only when this system property is set.
		if(SystemInfo.getInstance().isPropertySet("publish.stats") )	editMenu.add( OpenStatsCommand.INSTANCE.createMenuItem() );

		menuBar.add( editMenu );

		if ( toolsMenu == null )
		{
			toolsMenu = new ActionUpdatingMenu( toolsMenuTitle );
			toolsMenu.setMnemonic( toolsMenuMnemonic );

			toolsMenu.add( OptionsCommand.INSTANCE.createMenuItem() );
			toolsMenu.add( new JSeparator() );
			toolsMenu.add( QPreferenceCommand.ACTION.createMenuItem() );
			toolsMenu.add( SaveDocumentCommand.INSTANCE.createMenuItem() );
			toolsMenu.add( TooltipToggleCommand.INSTANCE.createMenuItem() );
			toolsMenu.add( PanelToggleCommand.INSTANCE.createMenuItem() );
		}

		menuBar.add( toolsMenu );

		menuBar.setBorderPainted( false );

	}

	/**
	 * Assigns the field as well as returning it; edition 3 leaves out the background, export and
	 * screenshot items.
	 */
	private ActionUpdatingMenu createPagesMenu()
	{
		pagesMenu = new ActionUpdatingMenu( pagesMenuTitle );
		pagesMenu.setMnemonic( pagesMenuMnemonic );

		if (Config.getEdition() != 3)
		{
			pagesMenu.add( SetBackgroundColorCommand.INSTANCE.createMenuItem() );
			pagesMenu.add( ExportPagesAction.instance.createMenuItem() );
			pagesMenu.add( CaptureScreenshotAction.instance.createMenuItem() );
		}

		pagesMenu.add( OpenCommand.openCommand.createMenuItem() );
		pagesMenu.add( MoveAction.moveAction.createMenuItem() );
		
		return pagesMenu;
	}

	public void setDocument( UndoController historyModel )
	{
		// The document is stored before attach and refreshPages, because refreshPages reads this
		// field.
		this.document = historyModel.getModel2();
		super.attach( historyModel, document );
		refreshPages();
	}

	/**
	 * Expects setDocument to have run. Selects and scrolls to the active page when the view holds
	 * it, then clears the toolbar's actions.
	 */
	public void reload2()
	{
		Page page = document.getActiveChild();

		if ( page != null )
		{
			int index = pageList.indexOf( page );
			if ( index != -1 )
			{
				pageList.selectPage( index );
				pageList.scrollToPage( index );
			}
		}
		if ( currentMenu != null )
		{
			currentMenu.clearActions();
		}
	}

	// shows no document
	public void reset()
	{
		super.reset();
		document = null;
		// Emptying the view needs revalidate and repaint so that layout and drawing catch up.
		pageList.removeAll();
		pageList.revalidate();
		pageList.repaint();
	}

	// the document whose pages this panel shows
	private UndoController getController()
	{
		// Relies on the model given to attach in setDocument being an UndoController.
		return (UndoController) getModel();
	}

	public void refreshPages()
	{
		if ( document == null )
		{
			return;
		}

		pageList.setPages( document );
	}

	public void selectAll()
	{
		pageList.selectAll();
	}

	public void clearSelection()
	{
		pageList.clearSelection();
	}

	/**
	 * Gives -1 when nothing is selected, which getSelectedPage checks.
	 */
	public int getSelectedIndex()
	{
		return pageList.getLastSelectedIndex();
	}

	public Page getSelectedPage()
	{
		int index = getSelectedIndex();

		if ( index != -1 )
		{
			return pageList.getPage( index );
		}
		return null;
	}

	public void cut( Clipboard clipboard )
	{
		try
		{
			// beginWait and endWait bracket the clipboard work; the finally block ends the wait
			// even if the superclass throws. The same pattern is used in copy and paste.
			QMainApp.getMainWindow().beginWait();
			super.cut( clipboard );
			refreshMenu();
		}
		finally
		{
			QMainApp.getMainWindow().endWait();
		}
	}

	public void copy( Clipboard clipboard )
	{
		try
		{
			QMainApp.getMainWindow().beginWait();
			super.copy( clipboard );
			refreshMenu();
		}
		finally
		{
			QMainApp.getMainWindow().endWait();
		}
	}

	public void paste( Clipboard clipboard )
	{
		try
		{
			QMainApp.getMainWindow().beginWait();
			clipboard.getContents( null );
			super.paste( clipboard );
			refreshMenu();
		}
		finally
		{
			QMainApp.getMainWindow().endWait();
		}
	}

	/**
	 * Returns true at the first Page found, and false for an empty vector or one without pages.
	 * With abortFlag set, the type of the first element alone decides.
	 */
	public boolean isValid( Vector itemList )
	{
		for (int index=0;index<itemList.size();index++)
		{
			boolean isPage = itemList.elementAt(index) instanceof Page;
			if ( abortFlag )
				return isPage;
			if ( isPage )
				return true;
		}
		return false;
	}

	/**
	 * After the superclass allows the paste, selects each pasted page in the view and scrolls to
	 * the first one. A null or empty list returns true and leaves the selection alone. For
	 * example, pages at indexes 4 and 7 clear the selection, select 4 and 7, and scroll to 4.
	 */
	protected boolean canPaste( Vector itemList )
	{
		if ( !super.canPaste( itemList ) )
		{
			return false;
		}
		if ( ( itemList == null || itemList.size() == 0 ) )
		{
			return true;
		}
		pageList.clearSelection();
		int firstChanged = -1;
		for (int index=0;index<itemList.size();index++)
		{
			if ( abortFlag )
			{
				break;
			}
			if ( (itemList.elementAt(index) instanceof Page) )
			{
				Page page = (Page)itemList.elementAt(index);
				int position = pageList.indexOf( page );
				if ( firstChanged == -1 )
				{
					firstChanged = position;
				}
				pageList.selectIndex( position, true, false );
			}
		}

		if ( abortFlag || firstChanged != -1 )
		{
			pageList.scrollToPage( firstChanged );
		}
		return true;
	}

	public int getClampedIndex()
	{
		return getSelectedIndex();
	}

	public int getIndex()
	{
		// One-based position of the last selection; for example, index 2 gives 3, and no selection
		// gives 0.
		return getSelectedIndex() + 1;
	}

	public void filter( ProjectEvent event )
	{
		super.filter( event );
		refreshPages();
		// The old value is null, so listeners are notified unless the title is null too.
		firePropertyChange( decode(""), null, getTitle() );
	}

	/**
	 * Type 1 handles three cases in order. An additive event opens the page, and a range event
	 * shows the context menu at the event point converted to this panel's coordinates. Otherwise
	 * the shared selection is replaced by the event's items; after any of these the toolbar's
	 * actions are cleared. Type 3 refreshes the menu and the controller, and type 2 refreshes only
	 * the controller. The labeled block lets the additive and range cases skip the selection copy.
	 */
	public void onSelection( SelectionEvent event )
	{
		if ( event.getType() == 1 )
		{
			updateSelection:
			{
				if ( event.isAdditive() )
				{
					Page page = event.getPage();
					if ( page != null )
					{
						QMainApp.getMainWindow().openPage( page );
					}
					if ( !abortFlag )
					{
						break updateSelection;
					}
				}
				if ( event.isRange() )
				{
					Point point = SwingUtilities.convertPoint( event.getView(), event.getPoint(), this );
					getMenu().showAt( this, point );
					if ( !abortFlag )
					{
						break updateSelection;
					}
				}
				Vector selected = event.getItems();
				Collection currentSelection = getSelected();
				// Clearing first and then adding makes the shared collection hold exactly the
				// event's items.
				currentSelection.clear();
				currentSelection.addAll( selected );
				refreshMenu();
			}
			if ( currentMenu == null )
			{
				return;
			}
			currentMenu.clearActions();
			if ( !abortFlag )
			{
				return;
			}
		}
		if ( event.getType() == 3 )
		{
			refreshMenu();
			getController().refresh();
			if ( !abortFlag )
			{
				return;
			}
		}
		if ( event.getType() == 2 )
		{
			getController().refresh();
		}
	}

	// == start DropTargetListener interface

	public void dragEnter( DropTargetDragEvent event )
	{
		// Rejects a drag whose action has neither the move bit nor the copy bit; dragOver and
		// dropActionChanged apply the same test.
		if ( !isAcceptableDrag( event ) )
		{
			event.rejectDrag();
		}
	}

	public void dragExit( DropTargetEvent e )
	{
	}

	public void dragOver( DropTargetDragEvent event )
	{
		if ( !isAcceptableDrag( event ) )
		{
			event.rejectDrag();
		}
	}

	public void dropActionChanged( DropTargetDragEvent event )
	{
		if ( !isAcceptableDrag( event ) )
		{
			event.rejectDrag();
		}
	}

	/**
	 * Handles only IntArrayTransferable data, which holds the view indexes of the dragged pages,
	 * and rejects any other flavor. Those indexes are mapped to pages, and the target index comes
	 * from the drop point. Exceptions go to the exception manager, and endWait always runs in
	 * finally.
	 */
	public void drop( DropTargetDropEvent event )
	{
		if ( !isAcceptableDrop( event ) )
		{
			event.rejectDrop();
			return;
		}

		Transferable data = event.getTransferable();
		try
		{
			QMainApp.getMainWindow().beginWait();
			if ( data.isDataFlavorSupported( IntArrayTransferable.flavor ) )
			{
				int[] positions = (int[])data.getTransferData( IntArrayTransferable.flavor );
				// Empty positions, or a drop point over no page (indexAt gives -1), leave the
				// method early through the finally block.
				if ( ( positions == null || positions.length == 0 ) )
				{
					return;
				}
				int dropPosition = pageList.indexAt( event.getLocation() );
				if ( dropPosition == -1 )
				{
					return;
				}
				Vector pages = new Vector(positions.length);
				for ( int index =0;index<positions.length;index++ )
				{
					pages.add( pageList.getPage( positions[index] ) );
					if ( abortFlag )
					{
						break;
					}
				}
				// The move bit is tested first, so an action with both bits moves the pages
				// instead of copying them.
				if ( !abortFlag && ( event.getDropAction() & DnDConstants.ACTION_MOVE ) != 0 )
				{
					Page insertPage = null;
					// When the drop index equals the page count, insertPage stays null and
					// moveItems gets no page to insert before.
					if ( dropPosition < pageList.getPageCount() )
					{
						insertPage = pageList.getPage( dropPosition );
					}
					getController().moveItems( document, pages, insertPage );
				}
				else if ( ( event.getDropAction() & DnDConstants.ACTION_COPY ) != 0 )
				{
					// Copies insert clones of the pages at the drop index, which leaves the
					// originals in place.
					getController().insertItems( document, cloneItems( (Collection) pages ), dropPosition );
				}
				event.dropComplete( true );
				if ( !abortFlag )
				{
					return;
				}
			}
			event.rejectDrop();
		}
		catch ( Exception ex )
		{
			QExceptionManager.getInstance().handle( ex );
		}
		finally
		{
			QMainApp.getMainWindow().endWait();
		}
	}

	/**
	 * isAcceptableDrag and isAcceptableDrop apply the same bit test to their two event types.
	 */
	public boolean isAcceptableDrag( DropTargetDragEvent event )
	{
		int action = event.getDropAction();
		if ( ( ( action & DnDConstants.ACTION_MOVE ) != 0 ) || ( ( action & DnDConstants.ACTION_COPY ) != 0 ) )
		{
			return true;
		}
		return false;
	}

	public boolean isAcceptableDrop( DropTargetDropEvent event )
	{
		int action = event.getDropAction();
		if ( ( ( action & DnDConstants.ACTION_MOVE ) != 0 ) || ( ( action & DnDConstants.ACTION_COPY ) != 0 ) )
		{
			return true;
		}
		return false;
	}

	/**
	 * Called when the edition settings changed. Rebuilds the toolbar, the context menu and the pages menu.
	 */
	public void editionChanged()
	{
		
		// The instance is reset first, so refreshMenu and updateCurrentMenu build and install a
		// toolbar that matches the new edition.
		ToolbarMenu.resetInstance();
		refreshMenu();
		updateCurrentMenu();		
		ContextMenu.clearInstance();
		
		pagesMenu = null;
		pagesMenu = createPagesMenu();
		repaint();
	}

	public void onEvent(ProfileEvent event)
	{
		// A profile change clears the toolbar's actions so they are recomputed.
		if ( currentMenu != null )
		{
			currentMenu.clearActions();
		}
	}

	// XOR-decodes an encoded string literal
	private static String decode(String s) { char[] ch = s.toCharArray(); final int len = ch.length; for (int i0 = 0; i0 < len; i0++)
	{ char c = ch[i0]; int i2 = 0; switch (i0 % 5) { case 0: i2 = 77; break; case 1: i2 = 100; break; case 2: i2 = 53; break; case 3: i2 = 47; break; default: i2 = 77; break; }
	ch[i0] = (char)(c ^ i2); } return new String(ch); }

}
