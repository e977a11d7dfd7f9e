package renvelia.component;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.dnd.Autoscroll;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import lorrodor.common.dialog.BaseDialog;

/**
 * Rubber-band selection overlay drawn on the root pane's glass pane above a
 * target component. While started, it listens to the target's mouse drags,
 * resizes itself to the dragged rectangle and notifies every
 * <code>SelectionListener</code> of the current selection bounds, in the
 * target's coordinates. Targets implementing <code>Autoscroll</code> are
 * scrolled while dragging.
 * 
 * @see Autoscroll
 */
public class SelectionOverlay extends JComponent implements MouseMotionListener {
    /**
     * Current stroke style.
     */
    private Stroke stroke;
    /**
     * Current selection origin.
     */
    private Point origin;
    /**
     * Selection state.
     */
    private boolean active;
    /**
     * True if the target supports <code>Autoscroll</code>.
     */
    private boolean autoscrollable;
    /**
     * Target component.
     */
    private JComponent target;
    /**
     * Target component's latest valid visible rectangle.
     */
    private Rectangle visibleRect;
    /**
     * Vector of SelectionListeners.
     */
    private Vector listeners;
    /**
     * Glass pane to which the overlay is added.
     */
    private JComponent glassPane;
    /**
     * Glass pane's layout manager, temporarily replaced with a null layout
     * manager.
     */
    private LayoutManager savedLayout;
    /**
     * Default stroke style.
     */
    private static Stroke DEFAULT_STROKE = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] {
            1f, 1f }, 0);

    /**
     * Creates a <code>SelectionOverlay</code> drawn with a dotted stroke.
     */
    public SelectionOverlay(JComponent target) {
        this(target, DEFAULT_STROKE);
    }

    /**
     * @param target
     *            the component over which rubber band selection is desired
     * @param desiredStroke
     *            the stroke style to draw with
     */
    public SelectionOverlay(JComponent target, Stroke desiredStroke) {
        this.target = target;
        stroke = desiredStroke;
        // overlay is not initially in overlay mode
        active = false;
        autoscrollable = (target instanceof Autoscroll);
    }

    /**
     * @return <code>true</code> if the overlay is currently visible
     */
    final public boolean isActive() {
        return active;
    }

    /**
     * @return the stroke style
     */
    public Stroke getStroke() {
        return stroke;
    }

    /**
     * @param newStroke
     *            sets a new style for drawing selections
     */
    public void setStroke(Stroke newStroke) {
        stroke = newStroke;
    }

    /**
     * Adds a new selection listener.
     * 
     * @param listener
     *            a <code>SelectionListener</code>
     */
    public void addListener(SelectionListener listener) {
        if (listeners == null) {
            listeners = new Vector();
        }
        listeners.add(listener);
    }

    /**
     * Removes a registered SelectionListener, if it exists.
     * 
     * @param listener
     *            the listener object to search for
     */
    public void removeListener(SelectionListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Notifies the listeners of the latest selection bounds.
     * 
     * @param newBounds
     *            the latest size of the selection, in the target's coordinates
     * @return <code>null</code> if no listener was ever added, else the event
     *         object passed to the listeners
     */
    protected BoundsEvent notifyListeners(Rectangle newBounds) {
        if (listeners == null) {
            return null;
        }
        BoundsEvent event = new BoundsEvent(this, newBounds);
        for (int index = 0; index < listeners.size(); index++) {
            SelectionListener widget = (SelectionListener) listeners.elementAt(index);
            widget.selectionChanged(event);
            if (BaseDialog.interrupted) {
                break;
            }
        }
        return event;
    }

    /**
     * Starts the overlay at the given point, in the target's coordinates.
     */
    public void start(Point newOrigin) {
        if (isActive()) {
            stop();
        }
        // lookup root pane
        JRootPane rootPane = SwingUtilities.getRootPane(target);
        if (rootPane == null) {
            return;
        }
        // lookup component's glass pane
        Component rootGlass = rootPane.getGlassPane();
        if (!(rootGlass instanceof JComponent)) {
            return;
        }
        glassPane = (JComponent) rootGlass;
        savedLayout = glassPane.getLayout();
        glassPane.setLayout(null);
        // add to glass pane and size
        glassPane.setVisible(true);
        glassPane.add(this);
        target.addMouseMotionListener(this);
        // save visible rect
        visibleRect = target.getVisibleRect();
        // places the overlay at the origin, converted to the glass pane's coordinates
        origin = newOrigin;
        // overlay starts in zero-size
        setLocation(SwingUtilities.convertPoint(target, origin, glassPane));
        setSize(0, 0);
        // notifies listeners that the selection has begun
        active = true;
        notifyListeners(new Rectangle(origin, getSize()));
    }

    /**
     * Stops the overlay at the current location. Reverts the glass pane to its
     * previous state.
     */
    public void stop() {
        if (!isActive()) {
            return;
        }
        active = false;
        // computes the final bounds
        Point screenLocation = SwingUtilities.convertPoint(glassPane, getLocation(), target);
        notifyListeners(new Rectangle(screenLocation, getSize()));
        target.removeMouseMotionListener(this);
        // reset the layout manager and detach from glass pane
        glassPane.setLayout(savedLayout);
        glassPane.remove(this);
        // hide the glass pane again
        glassPane.setVisible(false);
        // reset pointer variables
        origin = null;
        visibleRect = null;
        glassPane = null;
        savedLayout = null;
        // force target to repaint
        target.repaint();
    }

    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(Color.BLACK);
        g2.setXORMode(Color.WHITE);
        g2.setStroke(stroke);
        Dimension size = getSize();
        // clips the drawing area off outside the target's visible rectangle
        g2.setClip(SwingUtilities.convertRectangle(target, visibleRect, this));
        g2.drawRect(0, 0, size.width - 1, size.height - 1);
    }

    // MouseMotionListener methods
    public void mouseDragged(MouseEvent e) {
        if (!isActive()) {
            return;
        }
        Point location = e.getPoint();
        // find the origin and size (this is in the target's coordinate space);
        // the drag may go up and to the left of the origin
        int top = Math.min(origin.y, location.y);
        int height = Math.abs(origin.y - location.y);
        int width = Math.abs(origin.x - location.x);
        Rectangle visibleArea = new Rectangle(Math.min(origin.x, location.x), top, width, height);
        // autoscroll if enabled
        if (autoscrollable) {
            ((Autoscroll) target).autoscroll(location);
            visibleRect = target.getVisibleRect();
        }
        notifyListeners(visibleArea);
        // converts from the target's coordinate space to the glass pane's
        Rectangle effectiveArea = SwingUtilities.convertRectangle(target, visibleArea, glassPane);
        setBounds(effectiveArea.x, effectiveArea.y, effectiveArea.width, effectiveArea.height);
        // repaint to create the new border
        repaint();
    }

    public void mouseMoved(MouseEvent e) {
    }
}
