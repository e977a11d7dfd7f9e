package lorrodor.common.progress;

import java.util.EventObject;

/**
 * Progress of a transfer: bytes done of the total. A listener may cancel the transfer.
 */
public class ProgressEvent extends EventObject {

    private long current;
    private long total;
    private boolean canceled;

    public ProgressEvent(Object source, long current, long total) {
        super(source);
        this.current = current;
        this.total = total;
    }

    public long getCurrent() {
        return current;
    }

    public long getTotal() {
        return total;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
