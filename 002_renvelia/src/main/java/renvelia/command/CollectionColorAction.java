/*
 * Reads and sets the fill colour of the PaintShape parts found in pages, taking either the
 * selected pages or every child of the active scene. getColor reports the first selected page's
 * fill and falls back to white. applyColor writes the new colour, expands each changed page and
 * calls the base class, which refreshes the editor controller and stores the colour in the profile
 * entry from createEditState.
 */
package renvelia.command;

import java.awt.Color;
import java.util.Collection;
import java.util.Iterator;

import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.drawing.shape.PaintShape;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;

import lorrodor.common.i18n.Localizer;

/**
 * Action setting the fill color of the selected shapes or of the whole document.
 *
 */
public class CollectionColorAction extends PopupItemAction
{

	public static CollectionColorAction instance = new CollectionColorAction( "menu.pageColour", null );
	/**
	 * Class object for PaintShape, loaded by loadClass7 on first use and reused afterwards.
	 */
	static Class valueClass;

	private CollectionColorAction( String s, String s1 )
	{
		super( s, s1 );
	}

	public boolean isAvailable()
	{
		return ( getProjectManager()!=null) && !getProjectManager().isSelectionEmpty();
	}

	public Color getColor()
	{
		if( getProjectManager()==null) {
			return Color.WHITE;
		}
		Collection selected = getProjectManager().getSelected();
		if( ( selected==null) || selected.isEmpty()) {
			return Color.WHITE;
		}
		// Only the first selected item is consulted, and it must be a Page or the cast throws.
		Page page = (Page) selected.iterator().next();
		PaintShape paintable = (PaintShape) page.findByClass( (valueClass==null) ? (valueClass = loadClass7( "renvelia.drawing.shape.PaintShape" )) : valueClass );
		if( ( paintable!=null) && ( paintable.getFill() instanceof Color) ) {
			return (Color) paintable.getFill();
		}
		else {
			return Color.WHITE;
		}
	}

	public void applyColor( Color color, boolean fWholeDocument )
	{
		Iterator iter = null;
		// The whole-document case walks the scene's children; otherwise the selection is used.
		// With no scene or a null selection, iter stays null and nothing changes.
		if( fWholeDocument ) {
			Scene model = getActiveDocumentView();
			if( model!=null) {
				iter = model.childIterator();
			}
		}
		else {
			Collection selected = getProjectManager().getSelected();
			if( selected!=null) {
				iter = selected.iterator();
			}
		}

		if( iter!=null) {
			int debugP = ConfirmableAction.flag;
			while( iter.hasNext() ) {
				Page page = (Page) iter.next();
				PaintShape paintable = (PaintShape) page.findByClass( (valueClass==null) ? (valueClass = loadClass7( "renvelia.drawing.shape.PaintShape" )) : valueClass );
				if( paintable!=null) {
					paintable.setFill( color );
					page.setExpanded( true );
					// The base call runs once for each page that had a PaintShape, so the refresh
					// and the profile write repeat per page.
					super.applyColor( color, fWholeDocument );
				}
				// When the shared flag is nonzero, the loop stops after the first item.
				if(debugP!=0) {
					break;
				}
			}
		}
	}

	public NodeAttribute createEditState()
	{
		return ProfileManager.getEntry( decode5(""), decode5("") );
	}

	protected String getName2()
	{
		return Localizer.getInstance().getString( "colour.pages" );
	}

	static Class loadClass7(String s)
	{
		try {
			return Class.forName(s);
		}
		catch(ClassNotFoundException e) {
			// ClassNotFoundException is rethrown as NoClassDefFoundError with the original as its
			// cause, so callers need no checked-exception handling.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static String decode5( String text )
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
				c0 = 'O';
				break;
			case 1:
				c0 = '\026';
				break;
			case 2:
				c0 = '\031';
				break;
			case 3:
				c0 = 'Z';
				break;
			default:
				c0 = 'u';
				break;
			}
			a1[i0] = (char) ( c ^ c0 );
		}
		String value = new String( a1 );
		return value;
	}
}
