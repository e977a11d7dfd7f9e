/*
 * Declares a contract for objects that can turn themselves into a JDOM element.
 */
package renvelia.item;

import org.jdom.Element;

public interface ElementSource {
  public Element asElement();
}
