/*
 * Runnable that, when run, calls finish on the size-check thread it was given.
 */
package renvelia.publish;

class ActivateTask implements Runnable
{
    private final ViewletSizeCheckThread target;

    ActivateTask(final ViewletSizeCheckThread target)
    {
        this.target = target;
    }

    public void run()
    {
        target.finish();
    }
}
