/*
 * Event listener notified through onItemChosen when an item is chosen.
 */
package renvelia.publish;

import java.util.EventListener;

public interface PublishListener extends EventListener {
    public void onItemChosen(PublishStateEvent event);
}
