/*
 * Base for actions that ask whether to save pending edits before they run. confirmAndRun prompts
 * with yes/no/cancel when the active document is not clean or is dirty. Depending on the reply it
 * saves, runs execute or calls onCancel. Subclasses supply execute and may override onCancel. The
 * class also offers file chooser factories, records a chooser's directory as the application work
 * directory, and shows a warning dialog for failed commands.
 */
package renvelia.command;

import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import renvelia.QMainApp;
import renvelia.export2.UndoController;
import renvelia.ui.AppFileChooser;
import renvelia.ui.FilesAndDirsChooser;
import renvelia.ui.PhotoFileChooser;

import lorrodor.common.util.StringUtils;
import lorrodor.common.i18n.Localizer;

/**
 * Base class for various actions that need to confirm some pending operations
 *
 */
public abstract class ConfirmableAction extends UndoableAction implements ComponentListener
{
	/**
	 * Shared static switch read by several actions; when it is nonzero, their loops and branches
	 * stop early.
	 */
	public static int flag;

	protected ConfirmableAction( String s )
	{
		super( s );
	}

	protected ConfirmableAction( String s, String s1 )
	{
		super( s, s1 );
	}

	public AppFileChooser createBoundary(String title)
	{
		return new FilesAndDirsChooser(title);
	}
	
	public AppFileChooser createAlternate(String title)
	{
		return new PhotoFileChooser(title);
	}
	
	public void rememberDirectory(JFileChooser chooser)
	{
		QMainApp.getInstance().setWorkDir( chooser.getCurrentDirectory() );
	}

	public static boolean confirmAndRun( ConfirmableAction action )
	{
		UndoController activebook = QMainApp.getMainWindow().getDocument();
		// The prompt appears only for an existing document that is either not clean or dirty; with
		// no document, execution proceeds directly.
		if( activebook!=null&&(!activebook.isClean()||activebook.isDirty())) {
			int reply = JOptionPane.showConfirmDialog( QMainApp.getMainWindow(), Localizer.getInstance().getString( "confirm.save" ), Localizer.getInstance().getString( "confirm.save.title" ), JOptionPane.YES_NO_CANCEL_OPTION );
			switch(reply) {

			case JOptionPane.YES_OPTION:
				if(action!=null) {
					// On YES the save command receives an event whose source is the action; with
					// the flag at zero that is the whole path and true is returned.
					SaveCommand.saveCommand.actionPerformed( new ActionEvent( action , 0, "") );
					if(flag==0) {
						return true;
					}
				}
				// Reached when the action is null or the flag is nonzero; save is then invoked
				// with a null event.
				SaveCommand.saveCommand.actionPerformed( null );
				return true;

			case JOptionPane.NO_OPTION:
				if(action!=null) {
					action.execute();
				}
				return true;

			case JOptionPane.CANCEL_OPTION:
				if(action!=null) {
					action.onCancel();
				}
				// Only CANCEL returns false, which lets callers abort.
				return false;
			}
		}

		// Runs when no prompt was needed, and also when the reply matches no case, such as closing
		// the dialog, so the action still executes.
		if(action!=null) {
			action.execute();
		}

		return true;
	}

	public void showError( Exception ex )
	{
		String msg = null;
		if( ex!=null) {
			msg = ex.getMessage();
		}
		// A null exception or a blank message falls back to the localized generic text.
		if( StringUtils.isEmpty( msg ) ) {
			msg = Localizer.getInstance().getString( "command.failed" );
		}
		JOptionPane.showMessageDialog( QMainApp.getMainWindow(), msg, Localizer.getInstance().getString( "command.failed.title" ), JOptionPane.WARNING_MESSAGE );
	}

	public boolean confirm()
	{
		return confirmAndRun( this );
	}

	public void onCancel()
	{
	}

	public void componentResized( ComponentEvent e )
	{
	}

	public void componentMoved( ComponentEvent e )
	{
	}

	public void componentShown( ComponentEvent e )
	{
	}

	public void componentHidden( ComponentEvent e )
	{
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
				c0 = '\013';
				break;
			case 1:
				c0 = '}';
				break;
			case 2:
				c0 = 'e';
				break;
			case 3:
				c0 = '\004';
				break;
			default:
				c0 = '6';
				break;
			}
			a1[i0] = (char) ( c ^ c0 );
		}
		String value = new String( a1 );
		return value;
	}
}
