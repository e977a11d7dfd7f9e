/*
 * Passes the item collection and type to the owner's documentModel renderAllAtWith on a background
 * thread, then finishes the monitor with null.
 */
package renvelia.command;

import java.util.Collection;

import lorrodor.common.util.ProgressMonitor;

class ItemImporter extends Thread
{
  Collection items;
  int type;
  ProgressMonitor callback;

  private final OpenCommand owner;

  public ItemImporter(OpenCommand owner, Collection items, int type, ProgressMonitor callback)
  {
    super();
    this.owner = owner;
    this.items = items;
    this.type = type;
    this.callback = callback;
  }
  
  public void run()
  {
    owner.documentModel.renderAllAtWith(items,type,callback);
    // There is no finally here, so the monitor is not finished if rendering throws.
    callback.finish(null);
  }

}
