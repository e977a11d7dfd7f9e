/*
 * A small replacement for JAI's operation factory, which no registry serves, written for
 * this project's callers. Operations: "stream" decodes an image from an InputStream,
 * "fileload" from a file name; javax.imageio does the decoding.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public final class JAI {

	private JAI() {
	}

	public static RenderedOp create(String opName, Object param) {
		try {
			BufferedImage image;
			if ("stream".equalsIgnoreCase(opName) && param instanceof InputStream) {
				image = ImageIO.read((InputStream) param);
			} else if ("fileload".equalsIgnoreCase(opName) && param instanceof String) {
				image = ImageIO.read(new File((String) param));
			} else {
				throw new IllegalArgumentException("unknown operation or parameter: " + opName);
			}
			if (image == null) throw new IllegalArgumentException(opName + ": unsupported image format");
			return new RenderedOp(opName, image);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
