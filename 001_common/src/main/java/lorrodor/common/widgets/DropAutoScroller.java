package lorrodor.common.widgets;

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

/**
 * An autoscroller for drag & drop.
 *
 */
public class DropAutoScroller
    extends AutoScrollDropTarget.DropAutoScroller {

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
