package renvelia.border;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.Map;

import org.jdom.Element;

import renvelia.node.SceneNode;
import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;

/**
 * A balloon: a text block in a callout shape whose tab points at
 * a spot of the page. It is placed by the tip of its tab.
 */
public class SelectableNode extends StyledTextBlock {

  public SelectableNode() {
    setDecoration(new ShapeBorder());
  }

  public SelectableNode(Element element, Map map) {
    this();
    load(element, map);
  }

  /** Written as a text item of type balloon, the type the viewlet reader looks for. */
  public XmlElement convertTo(XmlElement element) {
    super.convertTo(element);
    XmlUtil.setElementAttribute(element, "type", "balloon");
    return element;
  }

  public int getStyleIndex() {
    return getIndent();
  }

  public void setStyle(byte style) {
    setIndent(style);
  }

  /**
   * The tip of the tab, relative to the balloon's origin.
   */
  public Point getOffset() {
    return ((ShapeBorder) getLayout()).getTabPoint();
  }

  /**
   * The tip of the tab on the page.
   */
  public Point getAbsolutePosition() {
    Point tip = getOffset();
    if (getOwner() != null) {
      Point2D origin = getOwner().getPosition();
      tip.translate((int) origin.getX(), (int) origin.getY());
    }
    return tip;
  }

  /**
   * Moves the balloon so that the tip of its tab lies on the given point.
   */
  public void moveTo(Point tip) {
    Point offset = getOffset();
    if (getOwner() != null) {
      getOwner().setLocation(tip.x - offset.x, tip.y - offset.y);
    }
  }

  public SceneNode getContent() {
    return getOwner();
  }
}
