package renvelia.command;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import renvelia.export2.Document2;
import renvelia.profile.NodeAttribute;
import renvelia.ui.CommonUtils;
import renvelia.ui3.PaintedButton;
import renvelia.ui3.PopupButton;

/**
 * Base class for actions that should produce a popup when executed.
 *
 */
public class PopupItemAction extends UndoableAction
{
	static Class targetClass;

	protected PopupItemAction( String s, String s1 )
	{
		super( s, s1 );
		setIconKey( decode("") );
		setSelectedIconKey( decode("") );
	}

	public void actionPerformed( ActionEvent e )
	{
		if(!isEnabled()) {
			return;
		}

		if( e.getSource() instanceof PopupButton) {
			PopupButton button = (PopupButton) e.getSource();
			button.setSelected( false );
			button.setPopupText( getName2() );
			if(ConfirmableAction.flag!=0) {
				return;
			}
		}

		if( e.getSource() instanceof JMenuItem) {
			final PopupButton item = findActionItem( (JMenuItem) e.getSource() );
			if( item!=null) {
				item.setSelected( false );
				item.setPopupText( getName2() );
				item.showPopup();
			}
		}
	}

	public void refreshState()
	{
		super.refreshState();
		if( isEnabled()) {
			firePropertyChange( decode(""), null, getColor() );
		}
	}

	public PaintedButton createMenuComponent()
	{
		PopupButton item = new PopupButton( this );
		item.addPropertyChangeListener( new ColorChangeListener( this ) );
		return item;
	}

	public Color getColor()
	{
		return Color.WHITE;
	}

	public void applyColor( Color color, boolean fWholeDocument )
	{
		Document2 doc = getEditorController();
		if( doc!=null) {
			doc.refresh();
		}

		NodeAttribute entry = createEditState();
		if( entry!=null) {
			entry.setValue( color );
		}
	}

	protected String getName2()
	{
		return "";
	}

	protected PopupButton findActionItem( JMenuItem item )
	{
		int debugP = ConfirmableAction.flag;

		Container container = item.getParent();
		for( ; (container != null) && !(container instanceof JPopupMenu) ; container = container.getParent()) {
			if(debugP!=0) {
				break;
			}
		}

		if( container instanceof JPopupMenu) {
			JPopupMenu menu = (JPopupMenu) container;
			Component component = menu.getInvoker();
			if( component!=null) {
				Window winParent = SwingUtilities.getWindowAncestor( component );
				Collection collComponents = new LinkedList();
				CommonUtils.collectComponents( winParent, (targetClass==null) ? (targetClass = loadClass( "renvelia.ui3.PopupButton" )) : targetClass, collComponents );
				for( Iterator iter = collComponents.iterator(); iter.hasNext(); ) {
					PopupButton button = (PopupButton) iter.next();
					if( button.getAction()==this) {
						return button;
					}
					if(debugP!=0) {
						break;
					}
				}
			}
		}

		return null;
	}

	static Class loadClass( String s )
	{
		try {
			return Class.forName( s );
		}
		catch( ClassNotFoundException e ) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( e );
		}
	}

	private static String decode( String text )
	{
		char[] a0 = text.toCharArray();
		char[] a1 = a0;
		int sz0 = a0.length;
		for( int i0 = 0; i0 < sz0; i0++ ) {
			char c;
			char c0;
			c = a1[i0];
			switch( i0 % 5 ) {
			case 0:
				c0 = 'V';
				break;
			case 1:
				c0 = ')';
				break;
			case 2:
				c0 = 'h';
				break;
			case 3:
				c0 = '\u000f';
				break;
			default:
				c0 = 'o';
				break;
			}
			a1[i0] = (char) ( c ^ c0 );
		}
		String value = new String( a1 );
		return value;
	}
}
