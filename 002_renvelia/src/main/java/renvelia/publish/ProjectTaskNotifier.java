/*
 * Turns the outcome of a finished ViewletCopyThread into one publish event for every listener of
 * the shared PublishManager. If the task holds an error, the event is type 5 and carries that
 * error; otherwise it is type 4 and carries the task's viewlet info.
 */
package renvelia.publish;

class ProjectTaskNotifier implements Runnable {

    ProjectTaskNotifier(ViewletCopyThread task) {
        this.task = task;
    }

    public void run() {
        PublishEvent event = null;
        // The error decides the branch. It is read a second time for the payload, so a non-null
        // error always wins over any viewlet info.
        if (ViewletCopyThread.getError(task) != null) {
            event = new PublishEvent(PublishManager.getInstance(),
                                          5,
                                          ViewletCopyThread.getError(task));
        } else {
            event = new PublishEvent(PublishManager.getInstance(),
                                          4,
                                          ViewletCopyThread.getViewletInfo(task));
        }
        PublishManager.getInstance()
                .notifyListeners(event);
    }

    private final ViewletCopyThread task;

}
