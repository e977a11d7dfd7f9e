/*
 * Wraps a Page so a list shows its describe() text and hands back the page.
 */
package renvelia.component;

import renvelia.export2.Page;

class ListItem
{
  private Page item;
  
  public ListItem(Page item)
  {
    this.item = item;
  }
  
  public String toString()
  {
    return this.item.describe();
  }
  
  public Page getPage()
  {
    return this.item;
  }
}
