/*
 * When enabled, points the shared document controller at the main window's document. It then
 * gathers the left and right boxes of the page shown in the current panel, skipping any that are
 * null. The constructor builds the title from the name, a separator string and the key stroke's
 * text, and sets the icon keys.
 */
package renvelia.command;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import renvelia.QMainApp;
import renvelia.audio2.DocumentController;
import renvelia.border.ListItem;
import renvelia.border.SelectableNode;
import renvelia.component.BasePanel;
import renvelia.component.DocumentView;
import renvelia.export2.Page;
import renvelia.ui.CommonUtils;

import lorrodor.common.exception.QExceptionManager;

public class SaveSelectionAction extends UndoableAction
{

	public static final SaveSelectionAction instance = new SaveSelectionAction( decode(""), null );

	private SaveSelectionAction( String s, String s1 )
	{
		super( s, s1 );
		// The title is built as the name, then the decoded separator, then the key stroke text, in
		// that order.
		setTitle( (new StringBuffer()).append( getName3() ).append( decode("") ).append( CommonUtils.keyStrokeText( getKeyStroke() ) ).toString() );
		setIconKey( decode("") );
		setLargeIconKey( decode("") );
		setSmallIconKey( decode("") );
	}


	public void actionPerformed( ActionEvent e )
	{
		if( !isEnabled() ) {
			return;
		}
		
		// This runs outside the try, so an exception here does not reach the exception manager.
		DocumentController.getInstance().setView( QMainApp.getMainWindow().getDocument() );

		try {
			BasePanel base = QMainApp.getMainWindow().getCurrentPanel();
			Page page = null;
			// Only a DocumentView panel yields a page; any other panel leaves page null and
			// nothing is gathered.
			if( base instanceof DocumentView) {
				page = ( (DocumentView) base ).getDocument();
			}
			
			if( page!=null) {
				ArrayList objects = new ArrayList();
				SelectableNode leftBox = page.getLeftBox();
				ListItem rightBox = page.getRightBox();
				if( leftBox!=null) {
					objects.add( leftBox );
				}
				if( rightBox!=null) {
					objects.add( rightBox );
				}
			}
		}
		catch( Exception ex ) {
			QExceptionManager.getInstance().handle( ex );
		}
	}


	/**
	 * XORs each character with a key character picked by its index modulo 5, rewriting the array
	 * in place.
	 */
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
				c0 = 'z';
				break;
			case 1:
				c0 = '\177';
				break;
			case 2:
				c0 = '{';
				break;
			case 3:
				c0 = '"';
				break;
			default:
				c0 = '\013';
				break;
			}
			a1[i0] = (char) ( c ^ c0 );
		}
		String value = new String( a1 );
		return value;
	}
}
