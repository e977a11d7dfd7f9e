/*
 * Drag-and-drop autoscroller that scrolls its target while the drag point sits near the edge of
 * the target's visible area. updateLocation records each drag point. The timer of the
 * DropTargetAutoScroller base class calls actionPerformed, which recomputes the visible rectangle
 * and the inset inner region. It calls the target's autoscroll only when the last point lies
 * inside the outer rectangle but outside the inner one. The target component has to implement
 * Autoscroll.
 */
package renvelia.ui;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public class AutoScroller
    extends AutoScrollDropTarget.ScrollerBase
{
  private Component target;
  private Autoscroll autoscroll;

  protected AutoScroller(Component c, Point p)
  {
    super(c, p);
    this.target = c;
    // Throws ClassCastException if the component does not implement Autoscroll.
    this.autoscroll = (Autoscroll) c;

    Toolkit t = Toolkit.getDefaultToolkit();

    lastPoint = p;
    prevPoint = p;

    try
    {
      // Reads an integer desktop property; a missing value, a non-Integer value or any exception
      // leaves margin at 10.
      Integer i = (Integer) t.getDesktopProperty(decode(""));

      if (i != null)
      {
        margin = i.intValue();
      }
    }
    catch (Exception e)
    {} // Ignore
  }

  private void updateScrollArea()
  {
    Insets i = autoscroll.getAutoscrollInsets();

    computeVisibleRect(target, outerBounds);

    // The inner region is the visible rectangle shrunk by the insets: outer 0,0,200x100 with
    // insets of 10 on every side gives 10,10,180x80.
    innerBounds.setBounds(outerBounds.x + i.left, outerBounds.y + i.top, outerBounds.width - (i.left + i.right), outerBounds.height - (i.top + i.bottom));
  }

  /**
   * Recursively clips the component against each ancestor up to the first window, applet or
   * parentless container, and leaves r in the component's own coordinates.
   */
  protected void computeVisibleRect(Component c, Rectangle r)
  {
    Container p = c.getParent();
    Rectangle b = c.getBounds();

    if (p == null || p instanceof Window || p instanceof Applet)
    {
      r.setBounds(0, 0, b.width, b.height);

      if (true)
      {
        return;
      }
    }

    computeVisibleRect(p, r);

    // Shifts the parent's visible rectangle into this component's coordinates before clipping it
    // to the component's own size.
    r.x -= b.x;
    r.y -= b.y;

    SwingUtilities.computeIntersection(0, 0, b.width, b.height, r);
  }

  protected synchronized void updateLocation(Point newLocn)
  {
    super.updateLocation(newLocn);
    prevPoint = lastPoint;
    lastPoint = newLocn;
  }

  //////////////////////////////////////////////////////////////////////////////
  //
  // ActionListener interface
  //
  //////////////////////////////////////////////////////////////////////////////

  public synchronized void actionPerformed(ActionEvent e)
  {
    updateScrollArea();

    //
    // Are we still within the outer bounds (the DropTarget)
    //

    if (outerBounds.contains(lastPoint))
    {
      Point p = lastPoint;

      //
      // Are we within the inner bounds of the AutoScrolling region.
      //
      // If so, just skip cycle
      //

      if (innerBounds.contains(p))
      {
        return;
      }
      else
      {
        autoscroll.autoscroll(lastPoint);
      }
    }
  }

  /**
   * XORs each character with one of five constants picked by its index modulo 5; applying it twice
   * returns the input.
   */
  static private String decode(String s)
  {
    char[] chars = s.toCharArray();
    final int l = chars.length;
    for (int i = 0; i < l; ++i)
    {
      switch (i % 5)
      {
      case 0:
          chars[i] = (char) (chars[i] ^ Integer.parseInt("11", 16));
          break;
      case 1:
          chars[i] = (char) (chars[i] ^ Integer.parseInt("5b", 16));
          break;
      case 2:
          chars[i] = (char) (chars[i] ^ Integer.parseInt("23", 16));
          break;
      case 3:
          chars[i] = (char) (chars[i] ^ Integer.parseInt("67", 16));
          break;
      default:
          chars[i] = (char) (chars[i] ^ Integer.parseInt("21", 16));
      }
    }
    return new String(chars);
  }

  private Rectangle outerBounds = new Rectangle();
  private Rectangle innerBounds = new Rectangle();

  private Point prevPoint;
  private Point lastPoint;

  private int margin = 10;
}
