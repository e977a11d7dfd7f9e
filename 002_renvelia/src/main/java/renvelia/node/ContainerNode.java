/*
 * A scene node that holds children. In linked (hierarchical) mode it sets each child's parent on
 * add and insert, clears it on removal, and frees removed children. Children that are not movable
 * are ignored by add and insert without any signal.
 */
package renvelia.node;

public class ContainerNode
    extends SceneNode {

  public ContainerNode() {
    this(true);
  }

  public ContainerNode(boolean hierarchical) {
    setLinked(hierarchical);
  }

  public void addChild(SceneNode child) {
    // A non-movable child is dropped here and never added.
    if(child.isMovable()){
      super.addChild(child);
      if(isLinked()){
        child.setParent(this);
      }
    }
  }

  public void removeChild(SceneNode child) {
    super.removeChild(child);
    if(isLinked()){
      child.setParent(null);
    }
  }

  public void insertChild(SceneNode child, int index) {
    //routed insertion
    if(child.isMovable()){
    super.insertChild(child, index);
    if(isLinked()){
      child.setParent(this);
    }
    }
  }

  public void clearTransform(){
    // Children are removed before this node's own transform is nulled.
    removeAllChildren();
    super.clearTransform();
  }

  public void removeAllChildren(){
    //remove all, post operation
    while(getChildCount()!=0){
      // Children are taken from the end, so the remaining indices stay valid. In linked mode each
      // child's transform is also nulled, so it can't be painted again.
      SceneNode child=(SceneNode)getChild(getChildCount()-1);
      removeChild(child);
      if(isLinked()){
        //allows to free child
        child.clearTransform();
      }
      if (SceneNode.breakFlag != 0) {
        break;
      }
    }
  }

}
