/*
 * Callback that UpdateChecker invokes on the Swing event thread per status event.
 */
package renvelia.sync;

import java.util.EventListener;

public interface StatusListener extends EventListener
{
    void onStatus(TaskEvent event);
}
