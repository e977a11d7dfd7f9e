package lorrodor.common.widgets;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.FlavorMap;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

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

    /**
     * An autoscroller for drag & drop.
     *
     */
    protected static class DropAutoScroller
        extends DropTargetAutoScroller {

        /**
         * Construct an autoscroller for drag & drop.
         *
         * @param component the component
         * @param point     the point
         */
        protected DropAutoScroller(Component component, Point point) {
            super(component, point);

            this.component = component;
            autoscroll = (Autoscroll) component;
            Toolkit t = Toolkit.getDefaultToolkit();
            location = point;
            previousLocation = point;
            try {
                scrollMargin = ((Integer) t.getDesktopProperty(decryptString(""))).intValue();
            } catch (Exception e) {
            }
        }

        /**
         * Update the geometry of the Autoscroll component, and the size of the
         * "latched" area.
         */
        private void updateInnerArea() {
            Insets i = autoscroll.getAutoscrollInsets();
            computeVisibleArea(component, visibleArea);
            innerArea.setBounds(visibleArea.x + i.left, visibleArea.y + i.top,
                                visibleArea.width - (i.left + i.right), visibleArea.height - (i.top + i.bottom));
        }

        /**
         * Compute the visible part of the top level component where the component
         * <code>c</code> cab be seen.
         * <p/>
         * This visible area is simply the intersection of all the bounds of the
         * component and of all its parent
         *
         * @param c    component
         * @param rect bounds of the visible area of <code>c</code>
         */
        protected void computeVisibleArea(Component c, Rectangle rect) {
            Container parent = c.getParent();
            Rectangle b = c.getBounds();

            if (parent == null || parent instanceof Window || parent instanceof Applet) {
                rect.setBounds(0, 0, b.width, b.height);
                if (!WidgetFactory.alternate) {
                    return;
                }
            }
            computeVisibleArea(parent, rect);
            rect.x -= b.x;
            rect.y -= b.y;
            SwingUtilities.computeIntersection(0, 0, b.width, b.height, rect);
        }

        /**
         * Updates location for subsequent calls to actionPerformed().
         *
         * @param local new location
         */
        @Override
        protected synchronized void updateLocation(Point local) {
            super.updateLocation(local);
            previousLocation = location;
            location = local;
        }

        /**
         * Scrolls when the location is inside the visible area but outside the
         * inner area.
         *
         * @param timer the timer
         */

        public synchronized void actionPerformed(ActionEvent timer) {
            updateInnerArea();
            if (visibleArea.contains(location) && !innerArea.contains(location)) {
                autoscroll.autoscroll(location);
            }
        }

        /**
         * Decrypt decode string mad easy.
         *
         * @param str argument
         * @return result
         */
        private static String decryptString(String str) {

            int sl = 5;
            int[] sb = new int[]{43, 71, 125, 79, 90};

            char[] substrs = str.toCharArray();
            int substrl = substrs.length;
            for (int i = 0; i < substrl; i++) {
                int p = i % sl;
                substrs[i] ^= sb[p];
            }
            return new String(substrs);
        }

        private Rectangle visibleArea = new Rectangle();
        private Rectangle innerArea = new Rectangle();
        private Autoscroll autoscroll;
        private java.awt.Point previousLocation;
        private java.awt.Point location;
        private int scrollMargin = 10;
        private Component component;
    }
}
