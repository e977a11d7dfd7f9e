/*
 * A small replacement for JAI's RenderedOp, which no registry serves, written for this
 * project's callers: the image that a JAI operation produced.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

public class RenderedOp extends PlanarImage {

	private final String operationName;

	/**
	 * JAI builds a RenderedOp from an operation name, parameter block and hints and renders it
	 * when first used; this stub only wraps an image already made.
	 */
	public RenderedOp(String operationName, BufferedImage result) {
		super(result);
		this.operationName = operationName;
	}

	public String getOperationName() {
		return operationName;
	}
}
