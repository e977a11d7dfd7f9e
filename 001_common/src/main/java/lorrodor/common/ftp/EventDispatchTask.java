/*
 * Runnable that FtpConnection passes to SwingUtilities.invokeLater, so run calls fireEvent again
 * with the copied event.
 */
package lorrodor.common.ftp;

/**
 * Event dispatch task.
 */
public class EventDispatchTask implements Runnable {
   
	private TransferEvent event;
	private final FtpConnection connection;
	
	public EventDispatchTask(FtpConnection connection, TransferEvent event) {
		this.connection = connection;
		this.event = event;
	}
	
	public void run() {
		connection.fireEvent(event);
	}
}
