package renvelia.codec;

import lorrodor.common.server.Server;

public class DefaultCodec extends BaseCodec {

	public DefaultCodec(Server srv, int newWidth, int newHeight) {
		super(srv, newWidth, newHeight);
	}

}
