/*
 * A small replacement for javaswf's ImageUtil, which javaswf 2.0.1 lacks and no registry
 * serves, written for this project's callers: turns a BufferedImage into SWF lossless
 * bitmap data, and wraps a bitmap in a rectangle shape filled with it.
 */
package com.anotherbigidea.flash.movie;

import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.Map;

import com.anotherbigidea.flash.structs.AlphaColor;
import com.anotherbigidea.flash.structs.Color;

public final class ImageUtil {

	/** Lossless format: 8-bit indices into a colour table */
	public static final int FORMAT_COLORMAPPED = 3;

	/** Lossless format: 32 bits per pixel */
	public static final int FORMAT_32BIT = 5;

	private ImageUtil() {
	}

	/**
	 * Builds a lossless bitmap of the image. FORMAT_COLORMAPPED falls back to FORMAT_32BIT
	 * when the image has more than 256 colours. With alpha, colours are premultiplied as SWF
	 * requires; without, the alpha is dropped.
	 */
	public static Image.Lossless createLosslessImage(BufferedImage image, int format, boolean withAlpha) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] argb = image.getRGB(0, 0, w, h, null, 0, w);
		for (int i = 0; i < argb.length; i++) {
			argb[i] = withAlpha ? premultiply(argb[i]) : argb[i] | 0xff000000;
		}
		if (format == FORMAT_COLORMAPPED) {
			Map<Integer, Integer> index = new LinkedHashMap<Integer, Integer>();
			for (int i = 0; i < argb.length && index.size() <= 256; i++) {
				if (!index.containsKey(argb[i])) index.put(argb[i], index.size());
			}
			if (index.size() <= 256) {
				int rowBytes = (w + 3) & ~3;
				byte[] data = new byte[rowBytes * h];
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						data[y * rowBytes + x] = (byte) index.get(argb[y * w + x]).intValue();
					}
				}
				Color[] table = new Color[index.size()];
				for (Map.Entry<Integer, Integer> e : index.entrySet()) {
					int c = e.getKey();
					table[e.getValue()] = withAlpha
							? new AlphaColor((c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff, c >>> 24)
							: new Color((c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff);
				}
				return new Image.Lossless(table, data, w, h, withAlpha, FORMAT_COLORMAPPED);
			}
		}
		byte[] data = new byte[w * h * 4];
		for (int i = 0; i < argb.length; i++) {
			int c = argb[i];
			data[i * 4] = (byte) (c >>> 24);
			data[i * 4 + 1] = (byte) (c >> 16);
			data[i * 4 + 2] = (byte) (c >> 8);
			data[i * 4 + 3] = (byte) c;
		}
		return new Image.Lossless(null, data, w, h, withAlpha, FORMAT_32BIT);
	}

	private static int premultiply(int c) {
		int a = c >>> 24;
		if (a == 255) return c;
		int r = ((c >> 16) & 0xff) * a / 255;
		int g = ((c >> 8) & 0xff) * a / 255;
		int b = (c & 0xff) * a / 255;
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	/** @return a width x height rectangle, origin at the top left, filled with the image at one pixel a pixel */
	public static Shape shapeForImage(Image image, double width, double height) {
		Shape shape = new Shape();
		shape.defineFillStyle(image, new Transform(20.0, 20.0, 0.0, 0.0), true);
		shape.setRightFillStyle(1);
		shape.move(0, 0);
		shape.line(width, 0);
		shape.line(width, height);
		shape.line(0, height);
		shape.line(0, 0);
		return shape;
	}
}
