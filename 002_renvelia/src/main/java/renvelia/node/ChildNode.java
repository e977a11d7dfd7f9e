/*
 * A scene node that belongs to an owner SceneNode and draws one figure. It takes its starting
 * origin from the owner's transform, runs hit tests in its own local space, and gives its absolute
 * position as the owner's position plus its own. The attached flag, set by GroupNode.attachChild
 * and detachChild, makes insert and remove call back into the owner.
 */
package renvelia.node;

import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import renvelia.item.Figure;
import renvelia.toolbar.CommandToolBar;
import renvelia.toolbar.ContextPopupMenu;
import renvelia.toolbar.MenuHost;

public class ChildNode extends ComponentNode {

  private SceneNode owner;
  //added state
  private boolean attached;

  public ChildNode() {
    this(null, null);
  }

  public ChildNode(Figure component, SceneNode owner) {
    super(component);
    this.owner=owner;
    // The origin is copied from the owner only when an owner is given, so the no-argument
    // constructor keeps a default transform.
    if (this.owner != null)
      transform.setOriginFrom(this.owner.getTransform());
    //not attached by default
    attached=false;
  }

  public void setAttached(boolean yn){
    attached=yn;
  }

  public void clearTransform() {
    //release the owner
    owner = null;
    super.clearTransform();
  }

  public SceneNode getOwner() {
    return owner;
  }


  public boolean hitTest(Point2D originPoint) {
    if (component != null) {
      Point2D local = new Point2D.Double();
      double tolerance=hitTolerance;
      try {
        // The point is mapped back into local space before the proximity test, and a singular
        // transform counts as a miss.
        transform.inverseTransformPoint(originPoint, local);
      }
      catch (NoninvertibleTransformException ex1) {
        return false;
      }
      return component.isNear(local, tolerance);
    }
    return false;
  }

  //operation
  public void onRemoved() {
    super.onRemoved();
    // When attached, the owner must be a GroupNode, or the cast throws ClassCastException.
    if(attached){
      ( (GroupNode) owner).onChildAdded(this);
    }
  }

  public void onInserted() {
    super.onInserted();
    if(attached){
      ( (GroupNode) owner).onChildAdded(this);
    }
  }

  public Point2D getAbsolutePosition() {
    // The owner must be non-null here. For example, an owner at (10,20) with this node at (3,4)
    // gives (13,24).
    Point2D owners=owner.getPosition();
    Point2D myself=getPosition();
    return new Point2D.Double(owners.getX()+myself.getX(), owners.getY()+myself.getY());
  }

  //setting
  public CommandToolBar getSettings(){
    //redirect to owner
    if(getOwner()!=null && getOwner() instanceof MenuHost){
      return getOwner().getSettings();
    }
    return null;
  }

  public ContextPopupMenu getMenu(){
    //redirect to owner
    if(getOwner()!=null && getOwner() instanceof MenuHost){
      return getOwner().getMenu();
    }
    return null;
  }

}
