package renvelia.border;

import renvelia.node.SceneNode;

/**
 * A note: a text block in a callout shape that gives the viewer
 * a hint about the page.
 */
public class ListItem extends StyledTextBlock {

  public ListItem() {
    setDecoration(new ShapeBorder());
  }

  public SceneNode getShape() {
    return getOwner();
  }
}
