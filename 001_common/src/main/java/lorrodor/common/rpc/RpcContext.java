package lorrodor.common.rpc;

import java.util.ArrayList;
import java.util.List;

import org.apache.soap.rpc.SOAPContext;

import lorrodor.common.progress.ProgressEvent;
import lorrodor.common.progress.ProgressListener;

/**
 * SOAP context of a call; its progress listeners follow the upload of each request.
 */
public class RpcContext extends SOAPContext {

    private final List listeners = new ArrayList();

    public synchronized void addProgressListener(ProgressListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeProgressListener(ProgressListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the listeners how many bytes of the request are sent.
     * @return true if a listener canceled the transfer
     */
    boolean fireProgress(long current, long total) {
        ProgressEvent event = new ProgressEvent(this, current, total);
        Object[] targets;
        synchronized (this) {
            targets = listeners.toArray();
        }
        for (int i = 0; i < targets.length; i++) {
            ((ProgressListener) targets[i]).progressChanged(event);
        }
        return event.isCanceled();
    }
}
