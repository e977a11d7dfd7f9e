/*
 * Loads a document on a background thread while reporting to a ProgressMonitor. run resets the
 * monitor's cancel, value and mode state, starts it, and asks the UndoController to load with it.
 * It then ends the monitor with the load's result.
 */
package renvelia.command;

import renvelia.export2.UndoController;

import lorrodor.common.util.ProgressMonitor;

class DocumentLoader extends Thread
{

    private UndoController source;
    
    private ProgressMonitor callback;

    private final SaveCommand owner;

    public DocumentLoader(SaveCommand owner, UndoController source, ProgressMonitor callback)
    {
        super();
        this.owner = owner;
        this.source = source;
        this.callback = callback;
    }
    
    @Override
    public void run()
    {
        boolean result = false;
        try
        {
            // Reset the progress state and start it
            callback.setCancelled(false);
            callback.setIndeterminate(false);
            callback.setValue(0);
            callback.setCancelEnabled(true);
            callback.start();
            
            result = source.loadWith(callback);
        }
        finally
        {
              // Runs in finally so the monitor finishes even if loadWith throws, in which case
              // result is still false.
              callback.finish(new Boolean(result));
        }
    }

}
