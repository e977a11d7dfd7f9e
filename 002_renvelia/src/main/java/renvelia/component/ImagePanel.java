/*
 * Holds one image scaled to the panel's size at the moment setImage is called and paints it at the
 * offset that centres it. Later resizes do not rescale the stored image.
 */
package renvelia.component;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import renvelia.ui.ImageCache;
import lorrodor.common.dialog.BaseDialog;

public class ImagePanel
	extends JPanel
{

private BufferedImage image;
private Dimension imageOffset;

public void setImage (BufferedImage image)
{
	ImageCache imageCache;
	Dimension size;

	// A null image clears the picture and returns early unless BaseDialog.interrupted is set; in
	// that case execution continues and null is passed to scaleImage.
	if (image == null)
	{
		this.image = null;

		if (!BaseDialog.interrupted)
		{
			return;
		}
	}

	size = getSize ();
	imageCache = ImageCache.getInstance ();
	this.image =
		imageCache.scaleImage (image, size.width, size.height);
	this.imageOffset =
		imageCache.centerOffset (this.image, size.width, size.height);
}

public void paintComponent (Graphics graphics)
{
	super.paintComponent (graphics);

	// imageOffset is read only when an image is present, because it is set together with a scaled
	// image.
	if (this.image != null)
	{
		graphics.drawImage (
			this.image,
			this.imageOffset.width,
			this.imageOffset.height,
			null);
	}
}
}
