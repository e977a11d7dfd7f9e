/*
 * Opens a print preview of the active document's model, handing its Scene to the shared print
 * manager, but only while the action is enabled. Any exception raised along the way goes to the
 * shared exception manager and does not propagate.
 */
package renvelia.command;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.export2.Document2;
import renvelia.export2.Scene;
import renvelia.pagesetup.PrintManager;

import lorrodor.common.exception.QExceptionManager;

public class ApplyDocumentAction extends UndoableAction
{
	private static final String emptyTagA = "";
	private static final String emptyTagB = "";

	private ApplyDocumentAction( String s, String s1 )
	{
		super( s, s1 );
	}

	public static ApplyDocumentAction instance = new ApplyDocumentAction( "menu.pageSetup", decode("") );

	public void actionPerformed( ActionEvent e )
	{
		if( !isEnabled() ) {
			return;
		}
		try {
			Document2 activebook = QMainApp.getMainWindow().getDocument();
			if( activebook!=null) {
				// The model is cast to Scene, so a model of another type throws
				// ClassCastException, which the catch below hands on.
				Scene scene = (Scene) activebook.getModel();
				if( scene!=null) {
					PrintManager.getInstance().showPreview( scene );
				}
			}
		}
		catch( Exception ex ) {
			QExceptionManager.getInstance().handle( ex );
		}
	}

	public boolean isAvailable()
	{
		return hasEditor();
	}

	/**
	 * XORs each character with a key character picked by its index modulo 5, rewriting the array
	 * in place before wrapping it in a new String.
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
				c0 = ':';
				break;
			case 1:
				c0 = '\030';
				break;
			case 2:
				c0 = '&';
				break;
			case 3:
				c0 = 'A';
				break;
			default:
				c0 = '.';
				break;
			}
			a1[i0] = (char) ( c ^ c0 );
		}
		String value = new String( a1 );
		return value;
	}
}
