/*
 * Receives each PublishEvent that PublishManager.notifyListeners sends, in the order listeners
 * registered.
 */
package renvelia.publish;

import java.util.EventListener;

public interface PublishListener2 extends EventListener {
    void publishChanged(PublishEvent event);
}
