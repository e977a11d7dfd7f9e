/*
 * A ComponentNode that acts as a group. ChildNode members are added through attachChild and marked
 * attached. When the group is removed from or inserted into its parent, each member is removed
 * from its own parent or added to the group's parent, so members follow the group in and out of
 * the scene.
 */
package renvelia.node;

import java.util.Iterator;

import renvelia.item.Figure;

public class GroupNode extends ComponentNode {

  public GroupNode() {
    this(null);
  }

  public GroupNode(Figure component) {
    super(component);
    setLinked(false);
  }

  //user operation
  public void attachChild(ChildNode child){
    //link child
    super.addChild(child);
    //attach child
    child.setAttached(true);
  }

  public void detachChild(ChildNode child){
    //detach child
    super.removeChild(child);
    //turn it off
    child.setAttached(false);
  }

  public Iterator getChildren(){
    return childIterator();
  }

  /**
   * An empty hook that an attached ChildNode calls on insert and on removal. Subclasses may
   * override it.
   */
  public void onChildAdded(SceneNode child){

  }

  //operation
  public void onRemoved() {
    super.onRemoved();
    Iterator items = getChildren();
    while (items.hasNext()) {
      SceneNode item = (SceneNode) items.next();
      //remove from its parent
      item.getParent().removeChild(item);
      if (SceneNode.breakFlag != 0) {
        break;
      }
    }
  }

  public void onInserted() {
    super.onInserted();
    Iterator items = getChildren();
    while (items.hasNext()) {
      SceneNode item = (SceneNode) items.next();
      // The group must have a parent here, or this throws NullPointerException.
      getParent().addChild(item);
      if (SceneNode.breakFlag != 0) {
        break;
      }
    }
  }
}
