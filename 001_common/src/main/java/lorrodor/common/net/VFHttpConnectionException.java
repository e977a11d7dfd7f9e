package lorrodor.common.net;

import java.io.IOException;

/**
 * The HTTP connection to the server was lost after the request was sent.
 */
public class VFHttpConnectionException extends IOException {

    public VFHttpConnectionException(String message) {
        super(message);
    }
}
