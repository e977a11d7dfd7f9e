/*
 * A Runnable that SyncService queues on the Swing event thread; when it runs, it hands the stored
 * event back to its service for delivery to listeners.
 */
package renvelia.sync;

class ProgressDispatcher
    implements Runnable {

    private final SyncService owner;
    private ProgressEvent progress;
    
    
    public ProgressDispatcher(SyncService owner, ProgressEvent progress) {
        super();
        this.owner = owner;
        this.progress = progress;
    }
    
    public void run() {
        SyncService.forwardProgress(owner, progress);
    }
}
