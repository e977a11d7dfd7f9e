package renvelia.command;

import renvelia.export2.UndoController;

import lorrodor.common.util.TaskMonitor;

class DocumentLoader extends Thread
{

    private UndoController source;
    
    private TaskMonitor callback;

    private final SaveCommand owner;

    public DocumentLoader(SaveCommand owner, UndoController source, TaskMonitor callback)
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
            callback.setProgress(0);
            callback.setShowProgress(true);
            callback.start();
            
            result = source.loadWith(callback);
        }
        finally
        {
              callback.setResult(new Boolean(result));
        }
    }

}
