package renvelia.sync;

/**
 * A background thread that invokes the update process.
 */
class BackgroundRunner
    extends Thread
{
    private final Installer owner;

    BackgroundRunner( Installer parent )
    {
        owner= parent;
    }

    /**
     * Starts the update process in a background thread.
     */
    public void run()
    {
        Installer.runReplaceAndRelaunch( owner );
    }
}
