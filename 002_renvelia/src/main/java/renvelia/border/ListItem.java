package renvelia.border;

import java.util.Map;

import org.jdom.Element;

import renvelia.node.SceneNode;
import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;

/**
 * A note: a text block in a callout shape that gives the viewer
 * a hint about the page.
 */
public class ListItem extends StyledTextBlock {

  public ListItem() {
    setDecoration(new ShapeBorder());
  }

  public ListItem(Element element, Map map) {
    this();
    load(element, map);
  }

  /** Written as a text item of type note, the type the viewlet reader looks for. */
  public XmlElement convertTo(XmlElement element) {
    super.convertTo(element);
    XmlUtil.setElementAttribute(element, "type", "note");
    return element;
  }

  public SceneNode getShape() {
    return getOwner();
  }
}
