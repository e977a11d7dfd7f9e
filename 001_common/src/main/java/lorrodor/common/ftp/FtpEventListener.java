/*
 * Receives each TransferEvent that FtpConnection.fireEvent delivers to its registered listeners.
 */
package lorrodor.common.ftp;

import java.util.EventListener;

public interface FtpEventListener extends EventListener {
	public void onEvent(TransferEvent event);
}
