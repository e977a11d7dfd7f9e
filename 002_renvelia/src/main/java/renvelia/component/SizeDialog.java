/*
 * Asks the user for a width and a height with two integer spinners and returns them as a
 * Dimension. Each spinner starts at the default size from ScreenSizes and is bounded below by the
 * frame size and above by the screen size. getSelectedSize reads both values after the dialog
 * closes.
 */
package renvelia.component;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import renvelia.ui.ScreenSizes;

import lorrodor.common.i18n.Localizer;

/**
 * Dialog for entering a width and a height.
 */
public class SizeDialog extends OkCancelDialog
{
	private static final String titleText	= Localizer.getInstance().getString( decode("") );
	private static final String headingText	= Localizer.getInstance().getString( decode("") );
	private static final String widthLabelText = Localizer.getInstance().getString( decode("") );
	private static final String heightLabelText = Localizer.getInstance().getString( decode("") );

	private static final int headingWidth	= 250;

	private JSpinner widthSpinner;
	private JSpinner heightSpinner;



	/**
	 * Constructor.
	 */
	public SizeDialog( Frame parent )
	{
		super( parent, titleText, true );
	}

	/**
	 * Returns the selected size.
	 */
	public Dimension getSelectedSize()
	{
		// A SpinnerNumberModel built from int arguments holds Integer values, so these casts hold,
		// and each value stays within its model's bounds.
		int width = ((Integer) widthSpinner.getValue()).intValue();
		int height = ((Integer) heightSpinner.getValue()).intValue();
		return new Dimension( width, height ); 
	}

	/**
	 * Creates the main panel for the dialog.
	 */
	protected JComponent createMainPanel()
	{
		JPanel panel = new JPanel( new GridBagLayout() );
		GridBagConstraints gc = new GridBagConstraints();

		// heading
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1.0;
		gc.weighty = 0.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		panel.add( UiFactory.createTextArea(headingText, headingWidth), gc );

		// size panel
		gc.gridy++;
		gc.anchor = GridBagConstraints.CENTER;
		// Changes the constraints' own Insets in place; GridBagLayout copies the constraints on
		// add, so the change affects only this component.
		gc.insets.top = UiFactory.getSmallGap().height;
		gc.insets.bottom = 5;
		panel.add( createSizePanel(), gc );

		return panel;
	}

	/**
	 * Initializes the layout for the size panel.
	 */
	private JPanel createSizePanel()
	{
		JPanel panel = new JPanel( new GridBagLayout() );
		GridBagConstraints gc = new GridBagConstraints();

		// SpinnerNumberModel requires minimum ≤ value ≤ maximum, so in each dimension the default
		// size must lie between the frame size and the screen size, or the model's constructor
		// throws IllegalArgumentException.
		Dimension minSize = ScreenSizes.getFrameSize();
		Dimension maxSize = ScreenSizes.getScreenSize();
		Dimension defaultSize = ScreenSizes.getDefaultSize();

		// width
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0.0;
		gc.weighty = 0.0;
		gc.anchor = GridBagConstraints.WEST;
		panel.add( new JLabel(widthLabelText), gc );
		gc.gridx++;
		// The left inset changes from cell to cell and each add stores a copy. The spinners sit a
		// row gap from their labels, while the height label gets the wider icon gap to set the two
		// pairs apart.
		gc.insets.left = UiFactory.getRowGap();
		widthSpinner = new JSpinner(
				new SpinnerNumberModel(defaultSize.width, minSize.width, maxSize.width, 1) );
		panel.add( widthSpinner, gc );

		// height
		gc.gridx++;
		gc.insets.left = UiFactory.getLargeIconGap().width;
		panel.add( new JLabel(heightLabelText), gc );
		gc.gridx++;
		gc.insets.left = UiFactory.getRowGap();
		heightSpinner = new JSpinner(
				new SpinnerNumberModel(defaultSize.height, minSize.height, maxSize.height, 1) );
		panel.add( heightSpinner, gc );

		return panel;
	}
	
	/**
	 * Returns a string of the same length as key, with each character XORed with the key table
	 * entry at its index modulo the table length.
	 */
	private static String decode( String key )
	{
		final char[] KEY =
			{ 0x6f,  0x65, 0x7d, 0x0f, 
			  0x16 };
		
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
