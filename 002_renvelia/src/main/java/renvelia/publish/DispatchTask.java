/*
 * Runnable that hands the load thread's result field to the onResult callback of the context that
 * ViewletLoadThread.getContext returns for that same thread.
 */
package renvelia.publish;

class DispatchTask implements Runnable
{
    private final ViewletLoadThread target;

    DispatchTask(final ViewletLoadThread target)
    {
        this.target = target;
    }

    public void run()
    {
        ViewletLoadThread.getContext(target).onResult(target.result);
    }
}
