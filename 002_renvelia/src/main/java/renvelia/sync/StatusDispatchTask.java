/*
 * Runnable posted by UpdateChecker through invokeLater; when the Swing event thread runs it, it
 * passes the stored event to the checker's listeners.
 */
package renvelia.sync;

class StatusDispatchTask implements Runnable {

    public StatusDispatchTask(UpdateChecker updateChecker, TaskEvent event) {
        checker = updateChecker;
        status = event;
    }

    public void run() {
        UpdateChecker.dispatchStatus(checker, status);
    }

    private TaskEvent status;
    private final UpdateChecker checker;
}
