/*
 * A small replacement for JAI's ImageEncodeParam, which no registry serves, written for
 * this project's callers: settings handed to an image encoder.
 */
package com.sun.media.jai.codec;

import javax.imageio.ImageWriteParam;

public class ImageEncodeParam {

	/** Copies these settings into the javax.imageio writer's parameters. */
	protected void configure(ImageWriteParam param) {
	}
}
