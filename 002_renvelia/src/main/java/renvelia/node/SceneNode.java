/*
 * The base scene node. It holds a ViewTransform that places it within its parent and flags that
 * mark what the user may do with it. It maps points between parent and local space, offsets
 * painting and bounds by its origin, and saves the transform in the state table under "transform".
 * Many setters are empty hooks for subclasses. The static breakFlag is shared by every node and
 * read by several loops as a signal to stop early.
 */
package renvelia.node;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Hashtable;

import renvelia.draw.Span;
import renvelia.export2.TreeNode;
import renvelia.ui.DoubleDimension;

public class SceneNode extends TreeNode {

  /**
   * Hit tolerance shared by every node, passed to the figure's isNear in local units.
   */
  protected static double hitTolerance = 5.0d;
  //view transformation
  protected ViewTransform transform;
  protected boolean selectable = true;
  protected boolean movable = true;
  //indicate size changable
  protected boolean scalable = true;
  //indicate rotatable
  protected boolean rotatable = true;
  protected boolean editable = true;
  /**
   * Static, so one value holds for all nodes. ComponentNode.updateBounds raises it, and the loops
   * in restoreState, removeAllChildren, GroupNode and toXml stop when it is nonzero.
   */
  public static int breakFlag;

  //nodal state change notification
  public void setHighlighted(boolean vis) {
  }

  public void setLocked(boolean flag) {

  }

  public void setDraggable(boolean vis) {
    //drag mode change
  }

  public void setHidden(boolean vis) {
    //hide or not
  }

  public void setFocused(boolean yn) {
  }

  public SceneNode() {
    transform = new ViewTransform();
  }

  public boolean isSelectable() {
    return selectable;
  }

  public boolean isMovable() {
    return movable;
  }

  public boolean isScalable() {
    return scalable;
  }

  public boolean isRotatable() {
    return rotatable;
  }

  public boolean isEditable() {
    return editable;
  }

  //view property
  public ViewTransform getTransform() {
    return transform;
  }

  //operation
  public void translate(Point2D trans) {
    translate(trans.getX(), trans.getY());
  }

  public void translate(double x, double y) {
    transform.translate(x, y);
  }

  public void onTranslate(double dltX, double dltY) {
  }

  public void setRotation(double rotation) {
    //change rotation
  }

  public void setLocation(Point2D loc) {
    setLocation(loc.getX(), loc.getY());
  }

  public void setLocation(double x, double y) {
    //change position
    transform.setOrigin(x, y);
  }

  public void setScale(double scale) {
    //change scale
  }

  public void setSize(double w, double h) {
    //change size
  }

  public void setDimension(DoubleDimension dimension) {
    setSize(dimension.getWidth(), dimension.getHeight());
  }

  public DoubleDimension getSize() {
    Rectangle2D b = getBounds();
    if (b == null) {
      // A node with no bounds reports a size of 0 by 0.
      return new DoubleDimension(0, 0);
    }
    return new DoubleDimension(b.getWidth(), b.getHeight());
  }

  public Rectangle2D getBounds() {
    // The bounds from the tree are shifted by this node's origin. For example, bounds (0,0,10,10)
    // at origin (4,6) become (4,6,10,10).
    Rectangle2D bound = super.getBounds();
    Point2D loc = transform.getOrigin();
    bound.setFrame(bound.getX() + loc.getX(),
                   bound.getY() + loc.getY(),
                   bound.getWidth(),
                   bound.getHeight());
    return bound;
  }

  public Point2D getPosition() {
    // The origin object is returned as the transform gives it, while ComponentNode returns a new
    // copy.
    return transform.getOrigin();
  }

  //position on the canvas, through all parent transforms
  public Point2D getCanvasPosition() {
    // Starting from identity, this node's transform and those of its ancestors are composed.
    // Mapping (0,0) through the result gives the node's origin on the canvas.
    AffineTransform at = new AffineTransform();
    applyParentTransform(at);
    return at.transform(new Point2D.Double(), null);
  }

  //testing
  public boolean hitTest(Point2D loc) {
    return false;
  }

  public boolean collectHits(Collection col, Point2D hit) {
    Point2D local = new Point2D.Double();
    // The point is moved into local space before the children are tested.
    inverseTransform(local, hit);
    return super.collectHits(col, local);
  }

  //destruction
  public void clearTransform() {
    // After this, paint, getPosition and updateBounds throw NullPointerException.
    transform = null;
  }

  protected SceneNode getRoot2() {
    if (getParent() == null) {
      return this;
    }
    else {
      // Every ancestor must be a SceneNode, or the cast throws ClassCastException.
      return ( (SceneNode) getParent()).getRoot2();
    }
  }

  //render
  public void paint(Graphics g) {
    Graphics2D g2d = (Graphics2D) g;
    transform.translateGraphics(g2d);
    super.paint(g);
    transform.restoreGraphics(g2d);
  }

  public void updateBounds(Rectangle r, Span s) {
    Point2D loc = transform.getOrigin();
    r.translate( -(int) loc.getX(), -(int) loc.getY());
    super.updateBounds(r, s);
    r.translate( (int) loc.getX(), (int) loc.getY());
  }

  public void inverseTransform(Point2D to, Point2D from) {
    try {
      transform.inverseTransformPoint(from, to);
    }
    catch (NoninvertibleTransformException ex) {
      // With a singular transform, the exception is printed and the target point is left
      // unchanged.
      ex.printStackTrace(System.out);
    }
  }

  public void transformPoint(Point2D to, Point2D from) {
    try {
      transform.transformPoint(from, to);
    }
    catch (NoninvertibleTransformException ex) {
      ex.printStackTrace(System.out);
    }
  }

  public void applyParentTransform(AffineTransform at) {
    int i = breakFlag;
    if (this.transform != null) {
      // preConcatenate applies this transform after what is already in at, and each ancestor's
      // after that, so at ends up mapping this node's local space out to the canvas.
      at.preConcatenate(transform.toAffineTransform());
    }
    //find the nearest scene node ancestor
    TreeNode tmp = getParent();
    // Tree nodes that are not scene nodes are skipped, so the chain goes on to the nearest
    // SceneNode ancestor. The walk runs only when breakFlag was zero on entry.
    while (tmp != null && i == 0) {
      if (tmp instanceof SceneNode) {
        break;
      }
      tmp = tmp.getParent();
    } //end iterator parent
    if (tmp != null) {
      ( (SceneNode) tmp).applyParentTransform(at);
    }
  }

  //copy
  public Object clone() {
    SceneNode item = (SceneNode) super.clone();
    // The transform is cloned so that the copy moves on its own.
    item.transform = (ViewTransform) transform.clone();
    return item;
  }

  //view
  public void setTransformString(String parse) {
    if (parse == null) {
      // A null string resets the transform to a fresh default.
      transform = new ViewTransform();
      if (breakFlag == 0) {
        return;
      }
    }
    transform.parse(parse);
  }

  public void setTransform(ViewTransform transform) {
    this.transform = transform;
  }

  //serialize
  public void storeState(Hashtable state) {
    super.storeState(state);
    //save transform string
    if (transform != null) {
      String trans = transform.serialize();
      // When serialize gives null, no key is stored, and a later restore keeps the current
      // transform.
      if (trans != null) {
        state.put("transform", trans);
      }
    }
  }

  public void restoreState(Hashtable state) {
    super.restoreState(state);
    if (state.containsKey("transform")) {
      // a node at the origin is stored without a translation
      transform.resetOrigin();
      transform.parse( (String) state.get("transform"));
    }
  }

  //helper
  private static String decodeString(String str){
    char chars[] = str.toCharArray();
    int len=chars.length;
    for(int i=0; i<len; i++){
      int index=i;
      char ch=chars[index];
      int key;
      switch(i%5){
        case 0:key=54;
        break;
        case 1:key=4;
        break;
        case 2:key=95;
        break;
        case 3:key=122;
        break;
        default://4
        key=11;
      }
      chars[index]=(char)(ch^key);
    }
    return new String(chars);
  }

}
