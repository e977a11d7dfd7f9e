package lorrodor.common.widgets;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.FlavorMap;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;

/**
 * A <code>DropTarget</code> which will auto-scrolls any viewport
 * (or other implementation of {@link java.awt.dnd.Autoscroll}) if the mouse approaches
 * the borders.
 *
 */
public class AutoScrollDropTarget
    extends DropTarget {

    /**
     * Creates an <code>AutoScrollDropTarget</code>.
     *
     * @param component the <code>Component</code> associated with this
     *        <code>DropTarget</code>
     * @param ops       the default acceptable actions for this
     *        <code>DropTarget</code>
     * @param dtl       the <code>DropTargetListener</code> for this
     *        <code>DropTarget</code>
     * @param active    is the <code>DropTarget</code> accepting drops ?
     * @param fm        the <code>FlavorMap</code> to use, or <code>null</code>
     *        for the default <code>FlavorMap</code>
     * @see java.awt.datatransfer.SystemFlavorMap
     */
    public AutoScrollDropTarget(Component component, int ops, DropTargetListener dtl, boolean active, FlavorMap fm) {
        super(component, ops, dtl, active, fm);
    }

    /**
     * Creates an <code>AutoScrollDropTarget</code>.
     *
     * @param component the <code>Component</code> associated with this
     *        <code>DropTarget</code>
     * @param ops       the default acceptable actions for this
     *        <code>DropTarget</code>
     * @param dtl       the <code>DropTargetListener</code> for this
     *        <code>DropTarget</code>
     * @param active    is the <code>DropTarget</code> accepting drops ?
     */
    public AutoScrollDropTarget(Component component, int ops, DropTargetListener dtl, boolean active) {
        this(component, ops, dtl, active, null);
    }

    /**
     * Creates an <code>AutoScrollDropTarget</code>.
     */
    public AutoScrollDropTarget() {
        this(null, DnDConstants.ACTION_COPY_OR_MOVE, null, true, null);
    }

    /**
     * Creates an <code>AutoScrollDropTarget</code>.
     *
     * @param component <code>Component</code> to work with
     * @param dtl       <code>DropTargetListener</code> to work with
     */
    public AutoScrollDropTarget(Component component, DropTargetListener dtl) {
        this(component, DnDConstants.ACTION_COPY_OR_MOVE, dtl, true, null);
    }

    /**
     * Creates an <code>AutoScrollDropTarget</code>.
     *
     * @param component <code>Component</code> to work with
     * @param ops       default acceptable action set
     * @param dtl       <code>DropTargetListener</code> to work with
     */
    public AutoScrollDropTarget(Component component, int ops, DropTargetListener dtl) {
        this(component, ops, dtl, true);
    }

    /**
     * Factory method, creates a <code>DropTargetAutoscroller</code> for
     * the target
     * This classes actionPerformed method implements auto-scrolling.
     *
     * @param c the <code>Component</code>
     * @param p the <code>Point</code>
     */
    @Override
    protected DropTargetAutoScroller createDropTargetAutoScroller(Component c, Point p) {
        return new DropAutoScroller(c, p);
    }
}
