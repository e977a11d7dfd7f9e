package renvelia.border;

import renvelia.edit.link.LinkEdge;

/**
 * The text box at one end of a link: its caption at the start or
 * at the end of the link.
 */
public class ContainerItem extends StyledTextBlock {

  private LinkEdge container;

  public ContainerItem() {
    this(null, true);
  }

  public ContainerItem(LinkEdge container, boolean start) {
    this.container = container;
    setDecoration(new Border2());
  }

  public LinkEdge getContainer() {
    return container;
  }
}
