/*
 * Corner grip that resizes the given JFrame by dragging. mousePressed records the distance from
 * the pointer to the frame's bottom-right corner, mouseDragged resizes the frame so that corner
 * keeps that offset from the pointer, and mouseReleased revalidates and repaints. While the frame
 * is maximised, both the dot pattern and resizing are switched off. The dragging flag keeps the
 * resize cursor when the pointer leaves the grip during a drag.
 */
package renvelia.component.icon;

import java.awt.BufferCapabilities;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class ResizeGrip
        extends Component
        implements MouseListener, MouseMotionListener {
    /**
     * A fixed 16x16 size, returned as both the preferred and the minimum size.
     */
    private static final Dimension GRIP_SIZE = new Dimension(16, 16);

    private JFrame frame;
    /**
     * Screen-pixel distance from the press point to the frame's bottom-right corner. It is set in
     * mousePressed and read in mouseDragged.
     */
    private Dimension dragOffset;
    private boolean dragging;
    private BufferCapabilities capabilities;

    public ResizeGrip(JFrame frame) {
        this.frame = frame;
        this.dragging = false;
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public void paint(Graphics g) {
        Dimension size = getSize();
        // Six 2x2 highlight dots form a triangle in the bottom-right corner, and each has a shadow
        // dot one pixel up and to the left, which gives an embossed look.
        if ((frame.getExtendedState() & JFrame.MAXIMIZED_BOTH) == 0) {
            g.setColor(SystemColor.controlLtHighlight);
            g.fillRect(size.width - 3, size.height - 11, 2, 2); // triangle
            g.fillRect(size.width - 3, size.height - 7, 2, 2); // triangle
            g.fillRect(size.width - 3, size.height - 3, 2, 2); // triangle
            g.fillRect(size.width - 7, size.height - 7, 2, 2); // triangle
            g.fillRect(size.width - 7, size.height - 3, 2, 2); // triangle
            g.fillRect(size.width - 11, size.height - 3, 2, 2); // triangle
            g.setColor(SystemColor.controlShadow);
            g.fillRect(size.width - 4, size.height - 12, 2, 2); // triangle
            g.fillRect(size.width - 4, size.height - 8, 2, 2); // triangle
            g.fillRect(size.width - 4, size.height - 4, 2, 2); // triangle
            g.fillRect(size.width - 8, size.height - 8, 2, 2); // triangle
            g.fillRect(size.width - 8, size.height - 4, 2, 2); // triangle
            g.fillRect(size.width - 12, size.height - 4, 2, 2); // triangle
        }
    }

    public Dimension getPreferredSize() {
        return GRIP_SIZE;
    }

    public Dimension getMinimumSize() {
        return GRIP_SIZE;
    }

    protected void frameChanged(Frame frame) {
    }

    public void mouseClicked(MouseEvent evt) {
    }

    public void mouseEntered(MouseEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
    }

    public void mouseExited(MouseEvent evt) {
        if (!dragging) {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    public void mousePressed(MouseEvent evt) {
        Point point = evt.getPoint();
        // Converted to screen coordinates so it can be compared with the frame's location, which
        // for a top-level window is in screen space.
        SwingUtilities.convertPointToScreen(point, this);
        Point framePoint = frame.getLocation();
        Dimension frameSize = frame.getSize();
        // For example, a frame at (100,100) sized 400x300 and a press at screen point (495,395)
        // give an offset of (5,5).
        dragOffset = new Dimension((framePoint.x + frameSize.width) - point.x,
                (framePoint.y + frameSize.height) - point.y);
        dragging = true;
    }

    public void mouseReleased(MouseEvent evt) {
        // repaint the frame.
        frame.validate();
        frame.repaint();
        dragging = false;
        setCursor(Cursor.getDefaultCursor());
    }

    public void mouseDragged(MouseEvent evt) {
        if ((frame.getExtendedState() & JFrame.MAXIMIZED_BOTH) == 0) {
            Point point = evt.getPoint();
            SwingUtilities.convertPointToScreen(point, this);
            Point framePoint = frame.getLocation();
            // New width is the pointer's distance from the frame's left edge plus the saved
            // offset. With offset (5,5) and the pointer at (595,445), the frame becomes 500x350.
            int width = (point.x - framePoint.x) + dragOffset.width;
            // Negative sizes are clamped to zero; this method applies no other limit.
            if (width < 0) {
                width = 0;
            }
            int height = (point.y - framePoint.y) + dragOffset.height;
            if (height < 0) {
                height = 0;
            }
            frame.setSize(width, height);
            // repaint the frame.
            frame.validate();
            frame.repaint();
        }
    }

    public void mouseMoved(MouseEvent evt) {
    }
}
