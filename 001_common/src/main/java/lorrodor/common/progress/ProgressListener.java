package lorrodor.common.progress;

import java.util.EventListener;

/**
 * Listener for the progress of a transfer.
 */
public interface ProgressListener extends EventListener {
    public void progressChanged(ProgressEvent event);
}
