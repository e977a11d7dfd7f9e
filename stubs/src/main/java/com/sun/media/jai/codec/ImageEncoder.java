/*
 * A small replacement for JAI's ImageEncoder, which no registry serves, written for this
 * project's callers: writes images in one format to a stream through javax.imageio.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class ImageEncoder {

	private final String formatName;

	private final OutputStream out;

	private final ImageEncodeParam param;

	public ImageEncoder(String formatName, OutputStream out, ImageEncodeParam param) {
		this.formatName = formatName;
		this.out = out;
		this.param = param;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	/** Writes the image to the stream, which stays open. */
	public void encode(RenderedImage image) throws IOException {
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(formatName);
		if (!writers.hasNext()) throw new IOException("no writer for " + formatName);
		ImageWriter writer = writers.next();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try {
			writer.setOutput(ios);
			ImageWriteParam wp = writer.getDefaultWriteParam();
			if (param != null) param.configure(wp);
			writer.write(null, new IIOImage(image, null, null), wp);
		} finally {
			writer.dispose();
			ios.close();
		}
		out.flush();
	}
}
