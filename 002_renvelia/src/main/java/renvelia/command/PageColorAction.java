/*
 * Reads and sets the background colour of the page shown in the editor component, or of every page
 * in the active scene. After a change it repaints the main panel and calls the base class, which
 * refreshes the editor controller and stores the colour in the profile entry. The current page's
 * description serves as the popup text.
 */
package renvelia.command;

import java.awt.Color;

import renvelia.component.BasePanel;
import renvelia.component.DocumentView;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;

/**
 * Action setting background color for the current page or the whole document.
 *
 */
public class PageColorAction extends PopupItemAction
{
	public static PageColorAction instance;

	static {
		instance = new PageColorAction( "menu.backgroundColour", null );
	}

	private PageColorAction( String s, String s1 )
	{
		super( s, s1 );
	}

	/**
	 * Returns null when there is no editor component or it shows no page; callers then fall back
	 * to white, make no change, or return a null name.
	 */
	protected Page getPage()
	{
		DocumentView view = getEditorComponent();
		if( view!=null) {
			Page page = view.getDocument();
			if( page!=null) {
				return page;
			}
		}
		return null;
	}

	public Color getColor()
	{
		Page page = getPage();
		if( page!=null) {
			return page.getBackground();
		}
		else {
			return Color.WHITE;
		}
	}

	public void applyColor( Color color, boolean fWholeDocument )
	{
		int debugP = ConfirmableAction.flag;

		if(!fWholeDocument) {
			Page page = getPage();
			if( page!=null) {
				page.setBackground( color );
				page.setExpanded( true );
				BasePanel base = getMainPanel();
				if( base!=null) {
					base.repaint();
				}
				super.applyColor( color, fWholeDocument );
			}
			// With the flag at zero the single-page case ends here; otherwise it carries on into
			// the whole-document pass below.
			if(debugP==0) {
				return;
			}
		}

		Scene model = getActiveDocumentView();
		if( model!=null) {
			for( int i=0; i < model.getPageCount() ; i++ ) {
				Page page0 = model.getPageAt( i );
				page0.setBackground( color );
				page0.setExpanded( true );
				// A nonzero flag stops after the first page and skips the repaint and the base
				// call.
				if( debugP!=0) {
					return;
				}
			}
			// The repaint and the base call run once after all pages, not once per page.
			BasePanel base = getMainPanel();
			if( base!=null) {
				base.repaint();
			}
			super.applyColor( color, fWholeDocument );
		}
	}

	public NodeAttribute createEditState()
	{
		return ProfileManager.getEntry( decode4(""), decode4("") );
	}

	protected String getName2()
	{
		Page page = getPage();
		if( page!=null) {
			return page.getDescription();
		}
		else {
			return null;
		}
	}

	private static String decode4( String text )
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
				c0 = '<';
				break;
			case 1:
				c0 = 'z';
				break;
			case 2:
				c0 = '\u007f';
				break;
			case 3:
				c0 = 'K';
				break;
			default:
				c0 = '8';
				break;
			}
			a1[i0] = (char) ( c ^ c0 );
		}
		String value = new String( a1 );
		return value;
	}
}
