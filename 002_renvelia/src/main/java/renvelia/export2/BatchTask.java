/*
 * Runs a batch over a collection on a background thread. Each element is cast to TreeNode and
 * handed, with the codec, to processItem, and the ProgressMonitor is stepped once per element.
 * start2 must supply the monitor before the thread runs. The loop stops early when the monitor is
 * cancelled or when TreeNode.abortFlag was already set as run began.
 */
package renvelia.export2;

import java.util.Collection;
import java.util.Iterator;

import renvelia.codec.BaseCodec;

import lorrodor.common.util.ProgressMonitor;

public class BatchTask
  implements Runnable
{
  private ProgressMonitor monitor;
  private Collection items;
  private BaseCodec handler;
  
  public BatchTask(Collection items, BaseCodec handler)
  {
    this.items = items;
    this.handler = handler;
  }
  
  public void run()
  {
    boolean longJump = false;
    
    // The flag is read only once, so a change during the loop is not seen; if it is set here, no
    // element is processed at all.
    longJump = TreeNode.abortFlag;
    Iterator iter = items.iterator();
    monitor.setMaximum(items.size());
    while (iter.hasNext())
    {
      if (longJump) {
        break;
      }
      if (monitor.isCancelled()) {
        break;
      }
      Object oo = iter.next();
      
      processItem((TreeNode)oo, handler);
      monitor.step();
      if (longJump) {
        break;
      }
    }
    // finish is reached on every exit from the loop, cancel included; because monitor is then
    // cleared, running again needs another start2 to supply one.
    monitor.finish(null);
    monitor = null;
  }
  
  public void start2(ProgressMonitor aMonitor)
  {
    this.monitor = aMonitor;
    Thread t = new Thread(this, decode(""));
    t.start();
    
    this.monitor.start();
  }
  
  private void processItem(TreeNode src, BaseCodec save) {}
  
  // XOR-decodes an obfuscated string literal
  private static String decode(String s)
  {
    // Each char is XORed with a key chosen by its index mod 5, and XOR with the same key twice
    // gives the input back.
    char[] chars = s.toCharArray();
    int length = chars.length;
    for (int i = 0; i < length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 103;
          break;
        case 1:
          key = 94;
          break;
        case 2:
          key = 31;
          break;
        case 3:
          key = 106;
          break;
        default:
          key = 94;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars);
  }
}
