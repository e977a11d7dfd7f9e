package renvelia.ui;

import java.awt.Component;

/**
 * Class to hold set of components for list of cards
 */
class ListEntry
{
  public String name;          // card name
  public Component component;  // card component
  private final CardLayoutManager controller;

  public ListEntry(final CardLayoutManager controller, final String name, final Component component)
  {
    this.controller = controller;
    this.name = name;
    this.component = component;
  }
}
