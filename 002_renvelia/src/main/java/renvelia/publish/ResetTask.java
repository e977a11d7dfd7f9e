/*
 * Runnable that restarts the dialog's page by calling start with a null PublishItem.
 */
package renvelia.publish;

class ResetTask implements Runnable
{
    private final PublishDialog owner;

    ResetTask(final PublishDialog outer)
    {
         owner = outer;
    }

    public void run()
    {
        PublishDialog.getPage(owner).start((PublishItem)null);
    }
}
