/*
 * Event-listener contract with a single callback that takes a PublishEvent2.
 */
package renvelia.publish;

import java.util.EventListener;

/** Receives publish events. */
public interface ViewletListener extends EventListener
{
    void onViewletEvent(PublishEvent2 evt);
}
