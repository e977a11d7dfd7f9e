/*
 * Action that, once the user settles the save prompt from ConfirmableAction, sets the main
 * window's current document on it again. It is available only while an editor is open.
 */
package renvelia.command;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;

public class ExecuteAction extends ConfirmableAction
{
	public static ExecuteAction instance;

	static {
		instance = new ExecuteAction( decode6(""), null );
	}

	private ExecuteAction( String s, String s1 )
	{
		super( s, s1 );
	}

	public void actionPerformed( ActionEvent e )
	{
		if( isEnabled() ) {
			confirm();
		}
	}

	/**
	 * Unlike actionPerformed, returns the prompt's outcome: false if the action is disabled or the
	 * user cancels, true otherwise.
	 */
	public boolean canRun( ActionEvent e )
	{
		if( isEnabled() ) {
			return confirm();
		}
		else {
			return false;
		}
	}

	public void execute()
	{
		// The window is passed its own current document back.
		QMainApp.getMainWindow().setDocument( QMainApp.getMainWindow().getDocument() );
	}

	public void onCancel()
	{
	}

	public boolean isAvailable()
	{
		return hasEditor();
	}

	private static String decode6( String text )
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
				c0 = '\031';
				break;
			case 1:
				c0 = 'v';
				break;
			case 2:
				c0 = '.';
				break;
			case 3:
				c0 = '{';
				break;
			default:
				c0 = '\037';
				break;
			}
			a1[i0] = (char) ( c ^ c0 );
		}
		String value = new String( a1 );
		return value;
	}
}
