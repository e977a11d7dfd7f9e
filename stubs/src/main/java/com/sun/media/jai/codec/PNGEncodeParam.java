/*
 * A small replacement for JAI's PNGEncodeParam, which no registry serves, written for
 * this project's callers: PNG written with the writer's defaults.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;

public class PNGEncodeParam extends ImageEncodeParam {

	/** @return the settings for writing the given image */
	public static PNGEncodeParam getDefaultEncodeParam(RenderedImage image) {
		return new PNGEncodeParam();
	}
}
