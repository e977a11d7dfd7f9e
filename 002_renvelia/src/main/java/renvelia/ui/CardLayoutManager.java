/*
 * Keeps an ordered list of named cards and one current card. Every child gets the container's full
 * inner area, and the sizes reported are those of the largest child. show hides the previous card,
 * makes the named one visible and revalidates the parent. A card added while another is current
 * starts hidden, and removing the current card makes the first remaining card current. All changes
 * happen under the AWT tree lock.
 */
package renvelia.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Vector;

/**
 * Layout that stacks named cards in one place and shows one of them at a time.
 */
public class CardLayoutManager implements LayoutManager2
{
  /**
   * Cards are kept in the order they were added. Names stay unique, because adding a name again
   * drops its earlier entry and appends the new one at the end.
   */
  private final Vector cards = new Vector();
  /**
   * The visible card; it is null only while no card has been added or after the last one is
   * removed.
   */
  private Component current;

  public void show(Container parent, String name)
  {
    synchronized (parent.getTreeLock()) {
      for (int i = 0; i < cards.size(); i++) {
        ListEntry entry = (ListEntry) cards.elementAt(i);
        // An unknown name changes nothing, and the parent is not revalidated.
        if (entry.name.equals(name)) {
          // This guard keeps the card visible when show names the card that is already current.
          if (current != null && current != entry.component) {
            current.setVisible(false);
          }
          current = entry.component;
          current.setVisible(true);
          parent.validate();
          return;
        }
      }
    }
  }

  public void addLayoutComponent(Component component, Object constraints)
  {
    // A null constraint becomes the name "", and any other object is named by its toString.
    addLayoutComponent(constraints == null ? "" : constraints.toString(), component);
  }

  public void addLayoutComponent(String name, Component component)
  {
    synchronized (component.getTreeLock()) {
      for (int i = 0; i < cards.size(); i++) {
        if (((ListEntry) cards.elementAt(i)).name.equals(name)) {
          cards.removeElementAt(i);
          break;
        }
      }
      cards.addElement(new ListEntry(this, name, component));
      if (current == null) {
        current = component;
      } else {
        component.setVisible(false);
      }
    }
  }

  public void removeLayoutComponent(Component component)
  {
    synchronized (component.getTreeLock()) {
      for (int i = 0; i < cards.size(); i++) {
        if (((ListEntry) cards.elementAt(i)).component == component) {
          cards.removeElementAt(i);
          break;
        }
      }
      if (current == component) {
        // The fallback follows insertion order: with cards A, B, C and B current, removing B makes
        // A current and visible.
        current = cards.isEmpty() ? null : ((ListEntry) cards.elementAt(0)).component;
        if (current != null) {
          current.setVisible(true);
        }
      }
    }
  }

  public Dimension preferredLayoutSize(Container parent)
  {
    return size(parent, true);
  }

  public Dimension minimumLayoutSize(Container parent)
  {
    return size(parent, false);
  }

  public Dimension maximumLayoutSize(Container target)
  {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  private Dimension size(Container parent, boolean preferred)
  {
    synchronized (parent.getTreeLock()) {
      Insets insets = parent.getInsets();
      int width = 0;
      int height = 0;
      // The loop walks the container's children rather than the card list, taking the width and
      // height maxima separately. For example, children of 100x40 and 60x80 give 100x80 plus the
      // insets.
      for (int i = 0; i < parent.getComponentCount(); i++) {
        Component component = parent.getComponent(i);
        Dimension d = preferred ? component.getPreferredSize() : component.getMinimumSize();
        width = Math.max(width, d.width);
        height = Math.max(height, d.height);
      }
      return new Dimension(insets.left + insets.right + width, insets.top + insets.bottom + height);
    }
  }

  public void layoutContainer(Container parent)
  {
    synchronized (parent.getTreeLock()) {
      Insets insets = parent.getInsets();
      for (int i = 0; i < parent.getComponentCount(); i++) {
        // Every child, hidden or not, gets the same bounds, so switching cards needs only a
        // visibility change.
        parent.getComponent(i).setBounds(insets.left, insets.top,
            parent.getWidth() - insets.left - insets.right, parent.getHeight() - insets.top - insets.bottom);
      }
    }
  }

  public float getLayoutAlignmentX(Container target)
  {
    return 0.5f;
  }

  public float getLayoutAlignmentY(Container target)
  {
    return 0.5f;
  }

  public void invalidateLayout(Container target)
  {
  }
}
