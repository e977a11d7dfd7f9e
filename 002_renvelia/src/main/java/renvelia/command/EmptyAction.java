/*
 * Placeholder action that does nothing when triggered and counts as available only while the
 * editor does not have focus.
 */
package renvelia.command;

import java.awt.event.ActionEvent;

public class EmptyAction extends UndoableAction
{

	private static final String placeholder = "";
	public static EmptyAction instance = new EmptyAction(decode(""));

	public EmptyAction( String s )
	{
		super( s );
	}

	public boolean isAvailable()
	{
		return !isEditorFocused();
	}

	public void actionPerformed( ActionEvent e )
	{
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
				c0 = '\002';
				break;
			case 1:
				c0 = 'm';
				break;
			case 2:
				c0 = 'w';
				break;
			case 3:
				c0 = '3';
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
