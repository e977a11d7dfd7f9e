/*
 * Callback that SystemInfo.shutdown runs for each registered listener before the process exits.
 */
package lorrodor.common.app;

import java.util.EventListener;

public interface ShutdownListener extends EventListener {
    void onShutdown(TaskEvent e);
}
