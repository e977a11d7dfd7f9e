/*
 * Lends one shared ViewletFarmClient to a single caller at a time and makes other callers wait
 * until it is returned. A background thread logs that client out once it has been idle too long.
 * acquireClient and releaseClient are synchronized on the pool and coordinate through the
 * available flag with wait/notify. The expiry thread reads the same flag and the client field
 * without taking the lock, once per second.
 */
package renvelia.viewletfarm;

public class ClientPool
{
    /**
     * One minute (1000 ms × 60 × 1), compared against the time elapsed since lastActive.
     */
    private static final long IDLE_TIMEOUT_MS = 1000*60*1;

    private ViewletFarmClient client;
    private boolean available;
    private ExpiryThread expiryThread;

    // class constructor
    public ClientPool(ViewletFarmClient client)
    {
        available = true;
        expiryThread = new ExpiryThread();
        expiryThread.start();
    }

    public boolean isAvailable()
    {
        return available;
    }

    public synchronized ViewletFarmClient acquireClient()
    {
        // A loop rather than a single wait, so any wakeup rechecks the flag. Exceptions from wait,
        // including interruption, are swallowed and the wait resumes.
        while(!available)
        {
            try
            {
                wait();
            }
            catch(Exception ex) {}
        }

        // The client is created on the first acquire, and that same instance is handed out on
        // every later acquire.
        if(client == null)
        {
            client = new ViewletFarmClient();
        }

        available = false;
        return client;
    }

    public synchronized void releaseClient(ViewletFarmClient returned)
    {
        available = true;
        // A single notify is enough, because only one client is ever lent and only one waiter can
        // take it.
        notify();
    }

    // =========================================================================
    //  Inner class ExpiryThread
    // =========================================================================
    private class ExpiryThread extends Thread
    {
        private long lastActive;

        ExpiryThread()
        {
            lastActive = System.currentTimeMillis();
        }

        public void run()
        {
            while (true)
            {
                try
                {
                    // Check/sleep once per second
                    sleep(1000);
                }
                catch (Exception e)
                {
                    // ignore
                }

                // Logs out only while the client is not lent and is still connected. A later
                // acquire then hands out the same, now disconnected, instance. A failed logout is
                // ignored and is retried on the next one-second pass.
                if(available && client != null && client.isConnected() &&
                        (System.currentTimeMillis()-lastActive> IDLE_TIMEOUT_MS))
                {
                    try
                    {
                        client.logout();
                    }
                    catch(AppException ex)
                    {
                        // best effort
                    }
                }
            }
        }
    }
}
