/*
 * Stores an AWT image as two serialized objects, a Dimension and then the pixel array, and
 * rebuilds the image from them. writeImage grabs every pixel as default-model RGB ints. readImage
 * must read the objects in the same order and feeds them to a MemoryImageSource whose scan width
 * equals the image width.
 */
package renvelia.app;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class ImageSerializer {
	public static void writeImage(OutputStream os, Image image) throws IOException  {
		ObjectOutputStream oos = new ObjectOutputStream(os);
		PixelGrabber grabber = new PixelGrabber(image, 0,0,-1,-1, true);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
		}
		Object data = grabber.getPixels();
		oos.writeObject(new Dimension(image.getWidth(null), image.getHeight(null)));
		oos.writeObject(data);
	}
	
	public static Image readImage(InputStream is) throws IOException {
		try {
			ObjectInputStream ois = new ObjectInputStream(is);
			Image image = null;
			Dimension dim = (Dimension)ois.readObject();
			int []data = (int [])ois.readObject();
			image = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(dim.width, dim.height, data, 0, dim.width));
			return image;
		} catch (ClassNotFoundException e) {
			// A class lookup failure is reported as a plain IOException.
			throw new IOException();
		}

	}
}
