package lorrodor.common.app;

import java.util.EventListener;

/**
 * Listener for resource events
 */
public interface ResourceListener extends EventListener {
	
	public void onEvent( ResourceEvent event);

} // end interface ResourceListener
