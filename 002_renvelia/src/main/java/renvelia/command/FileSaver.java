/*
 * Runs an UndoController's loadFileWith on the given file's absolute path on a background thread.
 * It uses the same ProgressMonitor reset, start and finish sequence as DocumentLoader.
 */
package renvelia.command;

import java.io.File;

import renvelia.export2.UndoController;

import lorrodor.common.util.ProgressMonitor;

class FileSaver extends Thread
{
  private File file;

  private UndoController source;

  private ProgressMonitor callback;

  private final SaveAsCommand owner;

  public FileSaver(SaveAsCommand owner, UndoController source, File file, ProgressMonitor callback)
  {
    super();
    this.owner = owner;
    this.source = source;
    this.file = file;
    this.callback = callback;
  }
  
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

      result = source.loadFileWith(file.getAbsolutePath(),callback);
    }
    finally
    {
      // finish receives the Boolean result, which is false if loadFileWith threw before returning.
      callback.finish(new Boolean(result));
    }
  }
}
