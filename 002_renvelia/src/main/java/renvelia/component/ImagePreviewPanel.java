/*
 * Fixed-width preview area holding a single bevel-bordered ImagePanel that fills it.
 * setPreviewItem loads an item's image and shows the file's absolute path as a tooltip, or clears
 * both. Each of the three size getters keeps the height the layout computes but replaces the width
 * with the constructor's fixedWidth, so surrounding layouts can neither widen nor narrow the
 * preview.
 */
package renvelia.component;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import renvelia.ui.ImageItem;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.dialog.BaseDialog;

public class ImagePreviewPanel
	extends JPanel
{

/**
 * Localized texts are resolved once, when the class loads.
 */
private final static String titleText =
	Localizer.getInstance ().getString (
		decode (""));

private final static String hintText =
	Localizer.getInstance ().getString (
		decode (""));

private final static String noImageText =
	Localizer.getInstance ().getString (
		decode (""));

private ImagePanel imagePanel;

private int fixedWidth;

protected static UiFactory theme = UiFactory.getInstance ();

public ImagePreviewPanel (int fixedWidth)
{
	super ();

	GridBagConstraints constraints;

	this.fixedWidth = fixedWidth;

	this.setLayout (new GridBagLayout ());

	constraints = new GridBagConstraints ();

	constraints.gridx = constraints.gridy = 0;
	constraints.weightx = constraints.weighty = 1;
	constraints.gridwidth = 2;
	// Weights of 1 with fill BOTH let the image panel take all of this panel's space.
	constraints.fill = GridBagConstraints.BOTH;

	this.imagePanel = new ImagePanel ();
	this.imagePanel.setBorder (BorderFactory
		.createBevelBorder (BevelBorder.LOWERED));
	this.add (this.imagePanel, constraints);
}

public Dimension getPreferredSize ()
{
	Dimension size;

	size = super.getPreferredSize ();
	// Example: with fixedWidth 150 and a layout preference of 300x200, this returns 150x200.
	size.width = this.fixedWidth;

	return size;
}

public Dimension getMinimumSize ()
{
	Dimension size;

	size = super.getMinimumSize ();
	size.width = this.fixedWidth;

	return size;
}

public Dimension getMaximumSize ()
{
	Dimension size;

	size = super.getMaximumSize ();
	size.width = this.fixedWidth;

	return size;
}

public void setPreviewItem (ImageItem item)
{
	File file;

	if (item != null)
	{
		file = item.getFile ();
		// The item's file must be non-null, because its absolute path becomes the tooltip.
		this.imagePanel.setImage (item.getImage ());
		this.imagePanel.setToolTipText (file.getAbsolutePath ());

		// If the flag is set after loading, the preview is cleared again, exactly as for a null
		// item.
		if (BaseDialog.interrupted)
		{
			this.imagePanel.setImage (null);
			this.imagePanel.setToolTipText ("");
		}
	}
	else
	{
		this.imagePanel.setImage (null);
		this.imagePanel.setToolTipText ("");
	}

	// Needed because ImagePanel.setImage only stores the scaled image and does not request a
	// paint.
	this.repaint ();
}

// Reverses the XOR masking of embedded strings.
private static String decode (String code)
{
	final char [] chars = code.toCharArray ();

	for (int i = 0, l = chars.length; i < l; i++)
	{
		// The same five-character position key as in the other panels, here with different
		// characters.
		chars [i] ^= switch (i % 5)
		{
			case 0 -> '.';
			case 1 -> 'b';
			case 2 -> 't';
			case 3 -> 's';
			case 4 -> 'j';

			default -> 0;
		};
	}

	return new String (chars);
}

}
