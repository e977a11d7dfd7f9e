/*
 * Combines several DocumentLoader instances into one and asks them in the order they were added.
 * isValidFile and findAccepting stop at the first loader that accepts the path, and load returns
 * the first non-null document. A ProjectException from any loader ends the search with a warning
 * dialog. release does nothing and isBusy always answers false.
 */
package renvelia.export2;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

import lorrodor.common.i18n.Localizer;

public class ChainedHandler
  implements DocumentLoader
{
  /**
   * The Vector keeps insertion order, which sets the priority of the loaders; add does no
   * duplicate check, so one loader can appear twice.
   */
  Collection items = new Vector();
  
  public void add(DocumentLoader handler)
  {
    items.add(handler);
  }
  
  public void release() {}
  
  public boolean isBusy()
  {
    return false;
  }
  
  public boolean isValidFile(String path)
  {
    boolean longJump = false;
    
    boolean result = false;
    // With TreeNode.abortFlag set, only the first loader is asked and its answer is returned
    // unchanged.
    longJump = TreeNode.abortFlag;
    Iterator iter = items.iterator();
    while (iter.hasNext())
    {
      DocumentLoader itm = (DocumentLoader)iter.next();
      result = itm.isValidFile(path);
      if (longJump) {
        return result;
      }
      // Stops at the first true answer; with an empty chain the result stays false.
      if ((result) && (!longJump) || longJump) {
        break;
      }
    }
    return result;
  }
  
  public DocumentLoader findAccepting(String path)
  {
    // Gives null when the chain is empty or no loader accepts the path.
    DocumentLoader result = null;
    Iterator iter = items.iterator();
    while (iter.hasNext())
    {
      DocumentLoader itm = (DocumentLoader)iter.next();
      if (itm.isValidFile(path))
      {
        result = itm;
        break;
      }
    }
    return result;
  }
  
  public Document2 load(String path)
  {
    boolean longJump = false;
    
    longJump = TreeNode.abortFlag;
    Document2 doc = null;
    Iterator iter = items.iterator();
    while (iter.hasNext())
    {
      try
      {
        DocumentLoader loader = (DocumentLoader)iter.next();
        doc = loader.load(path);
        if (longJump) {
          break;
        }
      }
      catch (ProjectException e)
      {
        e.printStackTrace(System.out);
        // Message type 2 is JOptionPane.WARNING_MESSAGE; returning null here skips every loader
        // after the failing one, even one that could read the path.
        JOptionPane.showMessageDialog(null, e
          .getMessage(), Localizer.getInstance().getString(decode("")), 2);
        
        return null;
      }
      // A null document moves the search on to the next loader; with abortFlag set the loop
      // instead ends after the first loader, whatever it returned.
      if ((doc != null) && (!longJump)) {
        break;
      }
    }
    return doc;
  }
  
  // XOR-decodes an obfuscated string literal
  private static String decode(String s)
  {
    // Each char is XORed with a key picked by its index mod 5, so applying this twice restores the
    // input.
    char[] chars = s.toCharArray();
    int length = chars.length;
    for (int i = 0; i < length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 107;
          break;
        case 1:
          key = 4;
          break;
        case 2:
          key = 40;
          break;
        case 3:
          key = 96;
          break;
        default:
          key = 62;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars);
  }
}
