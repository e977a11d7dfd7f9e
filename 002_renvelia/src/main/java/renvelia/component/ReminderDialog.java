/*
 * Shows a modal reminder about the page currently selected in the viewer, with a continue button
 * and a don't-show-again checkbox, and keeps that choice in the "reminder.show" preference.
 * showIfNeeded reads that preference, which defaults to true, and opens the dialog only while it
 * is true. accept and cancel both write it back as the inverse of the checkbox, so after the box
 * is ticked, later calls return true without showing anything.
 */
package renvelia.component;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import renvelia.QMainWindow;
import renvelia.export2.Page;
import renvelia.inline.ViewerPanel;

import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.i18n.Localizer;

/**
 * Reminder dialog that is shown unless the user chose not to see it again.
 */
public class ReminderDialog extends OkCancelDialog
{
	private static final String titleText		= Localizer.getInstance().getString( "reminder.title" );
	private static final String headingText		= Localizer.getInstance().getString( "reminder.heading" );
	private static final String noteText		= Localizer.getInstance().getString( "reminder.note" );
	private static final String missingProjectText
												= Localizer.getInstance().getString( "reminder.noPage" );
	private static final String checkBoxText	= Localizer.getInstance().getString( "reminder.dontShow" );
	private static final String messageText		= Localizer.getInstance().getString( "reminder.continue" );
	private static final int textWidth			= 300;

	/**
	 * Page selected in the viewer when the dialog was built. When it is null, the main panel shows
	 * missingProjectText instead of the note.
	 */
	private Page document;
	private JCheckBox dontShowAgainBox;



	/**
	 * Displays the dialog unless the user turned it off. Returns true if the
	 * user chose to continue or if the dialog was not shown.
	 */
	public static boolean showIfNeeded( QMainWindow context )
	{
		PreferenceStore prefs = PreferenceStore.getInstance();
		boolean reminder = prefs.getBoolean("reminder.show", true);

		if ( reminder )
		{
			ReminderDialog dialog = new ReminderDialog( context );
			// Returns the result of showModal, which tells the caller whether the user chose to
			// continue.
			return dialog.showModal();
		}
		else
		{
			return true;
		}
	}

	/**
	 * Constructor.
	 */
	public ReminderDialog( QMainWindow context )
	{
		super( context, titleText, true, false );
		
		// createMainPanel reads this field to choose its note text, so it is assigned before
		// initLayout is called.
		document = context.getViewerPanel().getSelectedPage();
		
		initLayout();
		getOkButton().setText( messageText );
	}

	/**
	 * Creates the main panel for the dialog.
	 */
	@Override
	protected JComponent createMainPanel()
	{
		GridBagConstraints gc;
		Dimension gap;
		JPanel panel = new JPanel( new GridBagLayout() );
		Insets top;

		// heading
		gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1.0;
		gc.gridwidth = 2;
		gc.fill = GridBagConstraints.HORIZONTAL;
		panel.add( UiFactory.createTextArea(headingText, textWidth), gc );

		// advice
		gc.gridy++;
		gap = UiFactory.getSeparatorSize();
		top = new Insets( gap.height, 0, 0, 0 );
		gc.insets = top;
		if ( document != null )
		{
			// The note text is followed by a space and the page's display name.
			panel.add( UiFactory.createTextArea(
					noteText + " " + document.getDisplayName(), textWidth), gc );
		}
		else
		{
			panel.add( UiFactory.createTextArea(missingProjectText, textWidth), gc );
		}

		// vertical glue
		gc.gridy++;
		// The glue row takes all spare height, which keeps the checkbox at the bottom left when
		// the dialog grows.
		gc.weighty = 1.0;
		gc.fill = GridBagConstraints.BOTH;
		panel.add( Box.createGlue(), gc );

		// checkbox
		gc.gridy++;
		gc.weighty = 0.0;
		gc.weightx = 0.0;
		gap = UiFactory.getSmallGap();
		top = new Insets( gap.height, 0, 0, 0 );

		gc.insets = top;
		gc.anchor = GridBagConstraints.SOUTHWEST;
		gc.fill = GridBagConstraints.NONE;
		dontShowAgainBox = new JCheckBox( checkBoxText );
		panel.add( dontShowAgainBox, gc );

		return panel;
	}

	/**
	 * Closes the dialog delegating the preference storage.
	 */
	public void accept()
	{
		// Both close paths save the preference, so the checkbox takes effect whether the user
		// continues or cancels.
		super.accept();
		savePreference();
	}

	/**
	 * Closes the dialog delegating the preference storage.
	 */
	public void cancel()
	{
		super.cancel();
		savePreference();
	}

	/**
	 * Saves the show reminder preferences.
	 */
	private void savePreference()
	{
		PreferenceStore prefs = PreferenceStore.getInstance();
		// Stored as the inverse of the checkbox: ticking it saves false, and showIfNeeded then
		// skips the dialog and returns true.
		prefs.setBoolean("reminder.show", !dontShowAgainBox.isSelected());
	}
	
	private static String decode( String key )
	{
		final char[] KEY =
			{ 0x35,  0x24, 0x24, 0x1a, 
			  0x7e };
		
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
