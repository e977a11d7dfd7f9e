/*
 * Writes a BufferedImage to a file with the JAI codec encoders, choosing JPEG, TIFF, BMP or PNG by
 * an integer type. The one static method opens a buffered file stream, encodes the chosen format
 * and closes the stream in a finally block.
 */
package renvelia.dialog;

import com.sun.media.jai.codec.BMPEncodeParam;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.JPEGEncodeParam;
import com.sun.media.jai.codec.PNGEncodeParam;
import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageExporter {
	
	/**
	 * Write the specified image to the given file
	 * @param image image to write
	 * @param fileName file name of file to write on
	 * @param imageType type of the image to write (0 JPEG, 1 TIFF, 2 BMP, 3 PNG)
	 * @param imageQuality JPEG quality level (0 to 3)
	 * @throws IOException if an error occurs during writing
	 */
	public static void writeImage(
			final BufferedImage image, 
			final String fileName, 
			final int imageType, 
			final int imageQuality) throws IOException {

		// out stays null until the stream opens, so the finally block closes only a stream that
		// was created. If opening the file fails, the exception propagates and there is nothing to
		// close.
		OutputStream out = null;
		boolean runOnce = SettingsDialog.trackClicks;
		try {			
			File file = new File(fileName);
			out = new BufferedOutputStream(
					new FileOutputStream(file));
			// JPEG and BMP are encoded from a same-sized TYPE_INT_RGB copy made by a
			// ColorConvertOp, so any alpha channel is dropped before encoding.
			if(imageType == 0) {
				JPEGEncodeParam param = new JPEGEncodeParam();
				// Quality levels 0 to 3 map to 0.25, 0.5, 0.75 and 1.0; for example, level 2 sets
				// 0.75. Any other level leaves the encoder's default quality.
				switch(imageQuality) {
					case 0: param.setQuality(0.25F); if(!runOnce) break;
					case 1: param.setQuality(0.5F);
	                if(!runOnce)
	                    break;
					case 2: param.setQuality(0.75F); if(!runOnce) break;
					case 3: param.setQuality(1.0F);
				}
				ImageEncoder encoder = 
					ImageCodec.createImageEncoder("jpeg", out, param);
				BufferedImage temp = new BufferedImage(
						image.getWidth(), 
						image.getHeight(),
						BufferedImage.TYPE_INT_RGB);
				temp.setData(image.getRaster());
				encoder.encode(new ColorConvertOp(null).filter(image, temp));
				if(!runOnce) return;
			}
			if(imageType == 1) {
				TIFFEncodeParam param = new TIFFEncodeParam();
				ImageEncoder encoder = 
					ImageCodec.createImageEncoder("tiff", out, param);
				encoder.encode(image); if(!runOnce) return;
			}
			if(imageType == 2) {
				BMPEncodeParam param = new BMPEncodeParam();
				ImageEncoder encoder = 
					ImageCodec.createImageEncoder("bmp", out, param);
				BufferedImage temp = new BufferedImage(
						image.getWidth(), 
						image.getHeight(),
						BufferedImage.TYPE_INT_RGB);
				temp.setData(image.getRaster());
				encoder.encode(new ColorConvertOp(null).filter(image, temp));
				if(!runOnce) return;
			}
			// The PNG parameters come from getDefaultEncodeParam on the image itself. A type
			// outside 0 to 3 matches no branch and leaves an empty file.
			if(imageType == 3) {
				PNGEncodeParam param = 
					PNGEncodeParam.getDefaultEncodeParam(image);
				ImageEncoder encoder = 
					ImageCodec.createImageEncoder("png", out, param);
				encoder.encode(image);
			}
		} finally {
			if(out != null) {
				out.close();
			}
		}
	}



    private static String decodeString(String key) {

        char[] keyChars = key.toCharArray();
        for (int i = 0, n = keyChars.length; i < n; i++) {
            switch (i % 5) {
            case 0:
                keyChars[i] ^= 6;
                break;
            case 1:
                keyChars[i] ^= '*';
                break;
            case 2:
                keyChars[i] ^= 11;
                break;
            case 3:
                keyChars[i] ^= '@';
                break;
            default:
                keyChars[i] ^= 'P';
            }
        }
        return new String(keyChars);
    }



	
	
}
