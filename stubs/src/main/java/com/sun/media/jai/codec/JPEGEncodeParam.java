/*
 * A small replacement for JAI's JPEGEncodeParam, which no registry serves, written for
 * this project's callers: the JPEG quality (0 to 1).
 */
package com.sun.media.jai.codec;

import javax.imageio.ImageWriteParam;

public class JPEGEncodeParam extends ImageEncodeParam {

	private float quality = 0.75F;

	public void setQuality(float quality) {
		this.quality = quality;
	}

	public float getQuality() {
		return quality;
	}

	protected void configure(ImageWriteParam param) {
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality);
	}
}
