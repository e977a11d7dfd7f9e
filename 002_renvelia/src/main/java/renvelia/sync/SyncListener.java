package renvelia.sync;

import java.util.EventListener;

/**
 * Listener for progress events.
 *
 */
public interface SyncListener extends EventListener {
    /**
     * Called with a progress event.
     */
    public void onUpdate(ProgressEvent event);
}
