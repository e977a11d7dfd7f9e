/*
 * Runnable that holds one ProgressEvent and passes it to the owning ExportTask's process method
 * each time run() is called.
 */
package renvelia.dialog;

public class UpdateTask implements Runnable {
    private ProgressEvent task;
    private final ExportTask owner;

    public UpdateTask(ExportTask swingWorker, ProgressEvent progressEvent) {
        owner = swingWorker;
        task = progressEvent;
    }

    public void run() {
        owner.process(task);
    }
}
