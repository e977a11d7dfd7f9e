package renvelia.component;

import java.awt.Color;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import renvelia.QMainApp;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.PlatformInfo;

/**
 * Dialog that displays a readme text file. Once the user accepts it, it is
 * not shown again.
 */
public class ReadmeDialog extends OkCancelDialog
{
	private static final String titleText	= Localizer.getInstance().getString( decode("") );
	private static final String emptyLabel	= "";


	/**
	 * Shows the dialog on platforms that need it until the user accepts it.
	 * Returns true if the user accepted or if the dialog was not needed.
	 */
	public static boolean showIfNeeded()
	{
		if ( !PlatformInfo.isMac() )
		{
			return true;
		}

		PreferenceStore prefs = PreferenceStore.getInstance();
		boolean accepted = prefs.getBoolean("readme.accepted", false);

		if ( accepted )
		{
			return true;
		}
		else
		{
			Frame parent = QMainApp.getMainWindow();
			ReadmeDialog dialog = new ReadmeDialog( parent );
			boolean proceed = dialog.showModal();
			prefs.setBoolean("readme.accepted", proceed);
			return proceed;
		}
	}

	/**
	 * Constructor.
	 */
	public ReadmeDialog( Frame parent )
	{
		super( parent, titleText, true );
		
		setResizable( true );
		setSize( 500, 400 );
		centerOnScreen();
	}

	/**
	 * Reads the readme file and displays it in a text box.
	 */
	@Override
	protected JComponent createMainPanel()
	{
		String readmeText = emptyLabel;

		try
		{
			FileReader freader = new FileReader( PlatformInfo.getAppDirectory() + File.separator + "ReadMe.txt" );
			BufferedReader reader = new BufferedReader( freader );
			StringBuffer contents = new StringBuffer();
			String line;

			while ( ( line = reader.readLine() ) != null )
			{
				contents.append( line );
				contents.append( "\n" );
			}
			reader.close();

			readmeText = contents.toString();
		}
		catch ( IOException e )
		{
			QExceptionManager.getInstance().handle( e );
		}

		JTextArea readmeArea = UiFactory.createTextArea( readmeText );
		readmeArea.setOpaque( true );
		readmeArea.setBackground( Color.WHITE );
		return new JScrollPane( readmeArea );
	}

	/**
	 * Creates the button panel.
	 */
	@Override
	protected JComponent createButtonPanel()
	{
		AbstractButton[] buttons =
		{
			null, null
		};
		JPanel panel = UiFactory.createPanel( this, buttons );
		okButton = (JButton) buttons[ 0 ];
		cancelButton = (JButton) buttons[ 1 ];
		getRootPane().setDefaultButton( okButton );
		return panel;
	}
	
	private static String decode( String key )
	{
		final char[] KEY =
			{ 0x7c,  0x55, 0x25, 0x4b, 
			  0x4b };
		
		char[] chars = key.toCharArray();
		int keyIndex;
		for ( int i = 0, m = chars.length; i < m; i++ )
		{
			keyIndex = i % KEY.length;
			chars[i] = (char) ( chars[i] ^ KEY[keyIndex] );
		}
		return new String( chars );
	}
}
