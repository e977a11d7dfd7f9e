/*
 * Layout manager that leaves each child at its own location and only resizes it to its preferred
 * size. minimumLayoutSize and preferredLayoutSize both build a rectangle for each child from its
 * current location and its minimum or preferred size. They take the union of these rectangles and
 * add the container insets. layoutContainer applies the preferred sizes. All three loops stop
 * early when the shared BaseDialog.interrupted flag is set, so sizes then reflect only the
 * children seen so far.
 */
package renvelia.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import lorrodor.common.dialog.BaseDialog;

public class PreferredSizeLayout implements LayoutManager {
   /**
    * Components are not tracked by name; the container's own child list is read each time.
    */
   @Override
   public void addLayoutComponent(final String name, final Component comp) {
   }

   @Override
   public void removeLayoutComponent(final Component comp) {
   }

   @Override
   public Dimension minimumLayoutSize(final Container parent) {
      Rectangle bounds = null;
      // Takes the bounding box of the children at their current positions with their minimum
      // sizes: (0,0,50,20) and (40,30,60,10) union to (0,0,100,40).
      for (int i = 0, l = parent.getComponentCount(); i < l; i++) {
         if (BaseDialog.interrupted)
            break;

         Component componenet = parent.getComponent(i);
         Point location = componenet.getLocation();

         Dimension size = componenet.getMinimumSize();
         Rectangle componentBounds =
               new Rectangle(location.x, location.y, size.width, size.height);
         if (bounds == null) {
            bounds = componentBounds;
         } else {
            bounds = bounds.union(componentBounds);
         }
      }
      // With no children, or an interruption before the first one, the result is the insets alone.
      if (bounds == null)
         bounds = new Rectangle();

      Insets insets = parent.getInsets();

      // Only the union's width and height are used, plus the insets on each side.
      return new Dimension(insets.left + insets.right + bounds.width, insets.top +
            insets.bottom + bounds.height);
   }

   @Override
   public Dimension preferredLayoutSize(final Container parent) {
      Rectangle bounds = null;
      for (int i = 0, l = parent.getComponentCount(); i < l; i++) {
         if (BaseDialog.interrupted)
            break;

         Component componenet = parent.getComponent(i);
         Point location = componenet.getLocation();

         // Same as the minimum case, but using each child's preferred size.
         Dimension size = componenet.getPreferredSize();
         Rectangle componentBounds =
               new Rectangle(location.x, location.y, size.width, size.height);
         if (bounds == null) {
            bounds = componentBounds;
         } else {
            bounds = bounds.union(componentBounds);
         }
      }
      if (bounds == null)
         bounds = new Rectangle();

      Insets insets = parent.getInsets();

      return new Dimension(insets.left + insets.right + bounds.width, insets.top +
            insets.bottom + bounds.height);
   }

   @Override
   public void layoutContainer(final Container parent) {
      for (int i = 0, l = parent.getComponentCount(); i < l; i++) {
         Component componenet = parent.getComponent(i);
         Dimension preferredSize = componenet.getPreferredSize();

         // Only the size is set; the child's location is left unchanged.
         componenet.setSize(preferredSize);

         // The flag is checked after resizing, so the current child is still sized before the loop
         // stops.
         if (BaseDialog.interrupted)
            break;
      }
   }
}
