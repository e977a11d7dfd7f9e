/*
 * Screen codec that keeps the base buffer's full-frame encoding unchanged.
 */
package renvelia.codec;

import lorrodor.common.app.ItemStore;

public class DefaultCodec extends BaseCodec {

	public DefaultCodec(ItemStore srv, int newWidth, int newHeight) {
		super(srv, newWidth, newHeight);
	}

}
