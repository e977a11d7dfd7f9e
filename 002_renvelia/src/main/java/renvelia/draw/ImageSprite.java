package renvelia.draw;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import lorrodor.common.app.ItemStore;
import lorrodor.common.resource.ImageResource;
import lorrodor.common.resource.ResourceLocator;

public class ImageSprite extends ImageResource {
	/**
	 * Creates a ImageSprite based on index.
	 * 
	 * @param glueURLManager
	 *            the glueURL manager
	 * @param elementID
	 *            the element id
	 * @param index
	 *            the index of this image
	 * @param buffer
	 *            the page buffer that decodes the image
	 */
	public ImageSprite(ResourceLocator glueURLManager, ItemStore elementID,
			int index, PageBuffer buffer) {
		super(glueURLManager, elementID, Integer.toString(index));
		this.buffer = buffer;
		this.index = index;
	}

	/** The page buffer holding the image data */
	PageBuffer buffer;
	/** The position of the image in the buffer */
	int index;

	protected BufferedImage buildImage() {
		return buffer.renderPage(index);
	}

	/**
	 * @return the image
	 */
	public final Image getImage() {
		return getResourceImage();
	
	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		return (int) getResourceWidth();
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return (int) getResourceHeight();
	}

	public void draw(Graphics g) {
		drawAt(g, 0, 0);
	}

	/**
	 * Draws the image at the given position.
	 * 
	 * @param g
	 *            the graphics context
	 * @param x
	 *            the x position
	 * @param y
	 *            the y position
	 */
	public void drawAt(Graphics g, int x, int y) {
		if (getResourceImage() != null) {
			g.drawImage(getResourceImage(), x, y, null);
		} else
			System.out.println(decode(""));
	}

	private static String decode(String ciphertext)
	{
		char[]c=ciphertext.toCharArray();
		for(int i=0;i<c.length;i++)
		{
			int mask;
			switch(i%5)
			{
				case 0: mask=44; break;
				case 1: mask=32; break;
				case 2: mask=66; break;
				case 3: mask=43; break;
				default: mask=119; break;
			}
			c[i]=(char)(c[i]^mask);
		}
		return new String(c);
	}
}
