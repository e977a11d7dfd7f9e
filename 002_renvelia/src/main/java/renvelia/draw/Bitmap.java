/*
 * Holds a width-by-height array of packed ARGB ints and a rectangular clip. setClip derives
 * clipWidth, clipHeight, rowSkip, startIndex and endIndex, and the row loops here and in
 * TileDecoder use these to walk only the clipped rectangle. The class is also an AWT
 * ImageProducer: toImage passes it to the toolkit, and each consumer registration goes through
 * addConsumer, which pushes the clipped pixels once in the default RGB model and then drops the
 * consumer. Long loops poll the shared SceneNode.stopRequested flag and stop early when it is set.
 */
package renvelia.draw;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;
import java.util.Vector;

import lorrodor.common.exception.QExceptionManager;

public class Bitmap implements ImageProducer {
	
	public int height;
	public int width;
	public int[] pixels;
	
	public int clipY;
	public int clipX;
	/**
	 * clipX and clipY are inclusive bounds; clipRight and clipBottom are exclusive.
	 */
	public int clipRight;
	public int clipBottom;
	
	public int clipWidth;
	public int clipHeight;
	public int rowSkip;
	public int startIndex;
	public int endIndex;
	int spare;
	Image image = null;
	
	
	public Bitmap(int width, int height) 
	{
		this.height = height;
		this.width	= width;
		pixels = new int[this.height * this.width];
		setClip( 0,0,this.width,this.height );
	}



	/**
	 * Keeps the given array as its pixel store without copying it, so the caller and this bitmap
	 * see each other's writes. The array needs at least width*height entries.
	 */
	public Bitmap(int width, int height, int[] pixels) 
	{
		this.height = height;
		this.width	= width;
		this.pixels = pixels;
		setClip( 0,0,this.width,this.height );
	}


	/**
	 * Copies the size, the clip and every pixel. If a stop is requested during the copy, the
	 * remaining entries stay 0.
	 */
	public Bitmap( Bitmap bitmap ) 
	{
		height = bitmap.height;
		width	= bitmap.width;
		setClip( bitmap.clipX,bitmap.clipY  ,bitmap.clipRight,bitmap.clipBottom );
		pixels = new int[height * width];
		for( int pos = 0; pos < height * width; pos++ )
		{
			pixels[pos] = bitmap.pixels[pos];
			if (SceneNode.stopRequested)
				break;
		}
	}


	/**
	 * Maps the two near-white values that 5-bit channels expand to (0xf8 per channel) to full
	 * white, and keeps their alpha. TileDecoder.convertColors applies the same mapping.
	 */
	public void replaceKeyColors() {
		for( int pos = 0; pos < pixels.length; pos++ ) {
			int pixel = pixels[pos];
			if( pixel == 0xf8f8f8 ) // transparent near-white
				pixels[pos] = 0xFFffff;
			else if( pixel == 0xfff8f8f8 ) // opaque near-white
				pixels[pos] = 0xffffffff;
			
			if (SceneNode.stopRequested)
				break;
		}
	}


	/**
	 * Example with width 100 and clip (10,20,60,70): clipWidth 50, clipHeight 50, rowSkip 50,
	 * startIndex 2010, endIndex 7010. A loop that adds clipWidth and then rowSkip moves from 2010
	 * to 2110, the next row's first clipped pixel, and it stops on reaching 7010.
	 */
	public final void setClip( int clipX, int clipY, int clipRight, int clipBottom ) 
	{
		this.clipX = clipX;
		this.clipY = clipY;
		this.clipRight = clipRight;
		this.clipBottom = clipBottom;
		clipWidth = this.clipRight - this.clipX;
		clipHeight = this.clipBottom - this.clipY;
		rowSkip = width - clipWidth;
		startIndex = this.clipY * width + this.clipX;
		endIndex = this.clipBottom * width + this.clipX;
	}

	public final int getPixel(int x, int y) 
	{
		return pixels[y * width + x];
	}



	public final void setPixel(int x, int y, int pixel) 
	{
		pixels[y * width + x] = pixel;
	}


	public final int[] getPixels() 
	{
		return pixels;
	}



	/**
	 * Masks off the low three bits of each of red, green and blue in the first bitCount entries;
	 * alpha is untouched. bitCount must lie between 0 and pixels.length.
	 */
	public final void clearLowBits( int bitCount ) 
	{
		int mask = 0x070707;

		for( int pos = 0; pos != bitCount; pos++ ) 
		{
			pixels[pos] = pixels[pos] & ~mask;
			if (SceneNode.stopRequested)
				break;
		}
	}



	public final void orPixel( int x, int y, int pixelMask ) 
	{
		pixels[y * width + x] |= pixelMask;
	}



	/**
	 * Walks the source's clip and copies a source pixel only where this bitmap still holds 0 at
	 * the same index. Because the indices are shared, both bitmaps need the same width.
	 */
	public final void mergeFrom( Bitmap sourceBitmap ) 
	{
		int sourceIndex = sourceBitmap.startIndex;
		while( sourceIndex < sourceBitmap.endIndex ) {
			int sourceRightIndex = sourceIndex + sourceBitmap.clipWidth;
			while( sourceIndex < sourceRightIndex ) {
				int pixel = pixels[sourceIndex];
				if( pixel == 0 )
					pixels[sourceIndex] = sourceBitmap.pixels[sourceIndex];
				sourceIndex++;
				if (SceneNode.stopRequested)
					break;
			}
			if (SceneNode.stopRequested)
				break;
			sourceIndex += sourceBitmap.rowSkip;
		}
	}


	/**
	 * Blocks on a MediaTracker until the toolkit has pulled the pixels through addConsumer. Any
	 * failure is reported and then ends the process.
	 */
	public final Image toImage() 
	{
		try 
		{
			image = Toolkit.getDefaultToolkit().createImage( this );
			Panel panel = new Panel();
			MediaTracker mediaTracker = new MediaTracker( panel );
			mediaTracker.addImage( image,0 );
			mediaTracker.waitForAll();
		} 
		catch (Exception Exception)
		{
			QExceptionManager.getInstance().handle(Exception);
			System.exit( -1 );
		}
		return image;
	}


	
	// ImageProducer Interface
	
	Vector consumers = new Vector();
	Hashtable properties = new Hashtable();
	
	/**
	 * A consumer that is already registered is ignored. A new one receives the whole sequence
	 * synchronously and is then removed, so each later startProduction sends everything again. If
	 * any consumer call throws, the consumer gets IMAGEERROR instead.
	 */
	public synchronized void addConsumer(ImageConsumer consumer) {
		if (isConsumer(consumer))
			return;
		
		consumers.addElement(consumer);
		try 
		{
			if (isConsumer(consumer)) {
				consumer.setDimensions(clipWidth, clipHeight);
				consumer.setProperties(properties);
				consumer.setColorModel(ColorModel.getRGBdefault());
				consumer.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | 
						ImageConsumer.COMPLETESCANLINES | 
						ImageConsumer.SINGLEPASS |
						ImageConsumer.SINGLEFRAME);	
				// With offset startIndex and scan size width, the consumer reads just the clipped
				// rectangle straight out of the full-width array.
				consumer.setPixels(0, 0, clipWidth, clipHeight, 
						ColorModel.getRGBdefault(), 
						pixels, startIndex, width);
				consumer.imageComplete(ImageConsumer.STATICIMAGEDONE);
				removeConsumer(consumer);
			}
		} 
		
		catch (Exception Exception)
		{
			if (isConsumer(consumer)) 
			{
				consumer.imageComplete(ImageConsumer.IMAGEERROR);
				removeConsumer(consumer);
			}
		}

	}
	
	
	public boolean isConsumer(ImageConsumer consumer)  
	{
		return(consumers.contains(consumer));
	}
	
	
	public synchronized void removeConsumer(ImageConsumer consumer) 
	{
		consumers.removeElement(consumer);
	}
	
	
	public void requestTopDownLeftRightResend(ImageConsumer consumer) 
	{
	// nothing needs to be done
	// Pixel data is sent in TDLR orientation only
	}

	
	public void startProduction(ImageConsumer consumer) 
	{
		addConsumer(consumer);
	}

	
	// END Image Producer Interface
	
	
	public void release()
	{
		// Drops the pixel array and flushes any image built by toImage, after which this bitmap
		// can no longer be drawn or read.
		pixels = null;
		if ( image!=null ) image.flush();
		image = null;
	}
	
	public void discard()
	{
		pixels = null;
		if ( image!=null )image.flush();
		image = Toolkit.getDefaultToolkit().createImage((Bitmap)null);
		image = null;
	}
}
