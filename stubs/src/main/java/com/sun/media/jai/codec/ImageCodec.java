/*
 * A small replacement for JAI's ImageCodec, which no registry serves, written for this
 * project's callers: hands out encoders for the formats javax.imageio can write
 * (e.g. "jpeg", "png", "bmp", "tiff").
 */
package com.sun.media.jai.codec;

import java.io.OutputStream;

import javax.imageio.ImageIO;

public final class ImageCodec {

	private ImageCodec() {
	}

	/** @return an encoder for the named format, or null if the format has no writer */
	public static ImageEncoder createImageEncoder(String name, OutputStream out, ImageEncodeParam param) {
		if (name == null || !ImageIO.getImageWritersByFormatName(name).hasNext()) return null;
		return new ImageEncoder(name, out, param);
	}
}
