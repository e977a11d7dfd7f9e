/*
 * One-shot listener that checkIfDue registers for an automatic check. It ignores the "started"
 * status 1; on any other status it unregisters itself, and on status 3 it hands the result to
 * SyncService for confirmation and update.
 */
package renvelia.sync;

class UpdateStatusListener implements StatusListener
{

    public void onStatus(TaskEvent event)
    {
        int status = event.getStatus();
        if(status != 1)
        {
            checker.removeListener(this);
            if(status == 3)
            {
                SyncService service = SyncService.getInstance();
                NamedNodeArray namedNodeArray = event.getResult();
                service.confirmAndUpdate(namedNodeArray);
            }
        }
    }

    private UpdateStatusListener(UpdateChecker updateChecker)
    {
        checker = updateChecker;
    }

    /**
     * The marker argument is ignored; this constructor only gives package code access to the
     * private one, and checkIfDue passes null.
     */
    UpdateStatusListener(UpdateChecker updateChecker, AccessMarker marker)
    {
        this(updateChecker);
    }

    private final UpdateChecker checker;
}
