package renvelia.ui;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.FlavorMap;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;

public
class AutoScrollDropTarget
  extends DropTarget
{
  public AutoScrollDropTarget(Component c,int ops,DropTargetListener dtl,boolean act,FlavorMap fm)
  {
    super(c, ops, dtl, act, fm);
  }

  public AutoScrollDropTarget(Component c, int ops, DropTargetListener dtl, boolean act)
  {
    this(c, ops, dtl, act, null);
  }

  public AutoScrollDropTarget()
  {
    this(null, DnDConstants.ACTION_COPY_OR_MOVE, null, true, null);
  }

  public AutoScrollDropTarget(Component c, DropTargetListener dtl)
  {
    this(c, DnDConstants.ACTION_COPY_OR_MOVE, dtl, true, null);
  }

  public AutoScrollDropTarget(Component c, int ops, DropTargetListener dtl)
  {
    this(c, ops, dtl, true);
  }

  /**
   * Gets the DropTargetAutoScroller for this DropTarget.
   *
   * @return The DropTargetAutoScroller for this DropTarget for the specified
   * Component.
   *
   * @param c the Component
   * @param p the Point
   */

  protected DropTargetAutoScroller createDropTargetAutoScroller(Component c, Point p)
  {
    return new AutoScroller(c, p);
  }

  /**
   * Opens the protected DropTargetAutoScroller to AutoScroller, which stands
   * outside DropTarget.
   */
  static class ScrollerBase
    extends DropTargetAutoScroller
  {
    ScrollerBase(Component c, Point p)
    {
      super(c, p);
    }
  }
}
