/*
 * Hosts floating CollapsiblePanel items on a transparent layered pane and lets the user drag them
 * with the mouse. addItem places an item at its stored location, with its stored or preferred
 * size, and registers the pane as its mouse, motion and component listener; removeItem undoes
 * those registrations. mousePressed records the press point and start location and sets the
 * dragging flag, mouseDragged moves the item by the pointer's travel within dragBounds, and
 * mouseReleased clears the flag. fitComponent keeps items inside the pane; it runs on add, when
 * the pane is resized, and when an item is shown.
 */
package renvelia.panel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import renvelia.component.ZeroSizeLayout;

/**
 * This is the pane into which free items are placed, and where the user may
 * change the items' positions.
 *
 */
public class DragPane extends JLayeredPane implements MouseListener, MouseMotionListener, ComponentListener {
	/**
	 * Horizontal and vertical tolerance, in pixels, used by findSnapPoint.
	 */
	private static final Dimension snapDistance = new Dimension(20, 20);

	/**
	 * Press point in pane coordinates; together with startLocation it turns pointer travel into
	 * the item's new location.
	 */
	private Point dragOrigin;
	private Point startLocation;
	/**
	 * Range the pointer is clamped to during a drag, built in mousePressed.
	 */
	private Rectangle dragBounds;
	private boolean dragging;

	/**
	 * The pane starts hidden; addItem makes it visible once an item is added. It listens to itself
	 * so componentResized can refit its children.
	 */
	public DragPane() {
		setLayout(new ZeroSizeLayout());
		setOpaque(false);
		setVisible(false);
		this.dragging = false;
		addComponentListener(this);
	}

	public void addItem(CollapsiblePanel v) {
		add(v, PALETTE_LAYER);
		// use the stored size when there is one
		Point p = v.getStoredLocation();
		Dimension s2 = null;
		if (v.isStoresSize() && v.getStoredSize() != null)
			s2 = v.getStoredSize();
		else {
			s2 = v.getPreferredSize();
		}
		v.setBounds(p.x, p.y, s2.width, s2.height);
		moveToFront(v);
		// Fitting after the bounds are set pulls a stored location or size that no longer fits
		// back inside the pane.
		fitComponent(v);

		v.addMouseListener(this);
		v.addMouseMotionListener(this);
		v.addComponentListener(this);

		setVisible(true);
	}

	public void removeItem(CollapsiblePanel v) {
		v.removeMouseListener(this);
		v.removeMouseMotionListener(this);
		v.removeComponentListener(this);
		remove(v);
	}

	// action processing

	private void layoutChildren() {

		// Refits each visible child to the current pane size; hidden children wait for
		// componentShown.
		Component[] c = this.getComponents();
		for (int i = 0; i < c.length; i++) {
			if (c[i].isVisible()) {
				fitComponent(c[i]);
			}
		}
	}

	/**
	 * Shrinks the component to the pane's size, but never below its minimum size, then shifts it
	 * left or up so it ends inside the pane, then clamps negative positions to 0. If the minimum
	 * size exceeds the pane, the component stays at the origin and overflows to the right or
	 * bottom. Example: pane 300x200 and item at (250, 50) sized 100x80 gives x = 300 - 100 = 200,
	 * while y stays 50.
	 */
	private void fitComponent(Component c) {
		int x = c.getX();
		int y = c.getY();
		// no need to re-layout while this pane has no size
		if (this.getWidth() == 0)
			return;
		if (this.getHeight() == 0)
			return;

		int width = c.getWidth();
		int height = c.getHeight();
		width = Math.min(width, this.getWidth());
		height = Math.min(height, this.getHeight());

		Dimension min = c.getMinimumSize();
		width = Math.max(width, min.width);
		height = Math.max(height, min.height);

		if (x + width > this.getWidth()) {
			x = this.getWidth() - width;
		}
		if (y + height > this.getHeight()) {
			y = this.getHeight() - height;
		}
		// After the shift, x can only be negative when the width exceeds the pane, which happens
		// when the minimum width is larger.
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		c.setBounds(x, y, width, height);
	}

	/**
	 * Only applies to items in mode 1. It compares inner rectangles (location and size less
	 * padding insets) of this item and of each other mode 1 item. When the left edges are within
	 * snapDistance.width, and this item's bottom is near the other's top or its top near the
	 * other's bottom within snapDistance.height, it returns a location that stacks this item
	 * directly above or below. It returns null when nothing is close enough.
	 */
	private Point findSnapPoint(CollapsiblePanel v, Point loc) {
		if (v.getMode() == 1) {
			Insets p1 = v.getPadding();
			Point r1 = new Point(loc.x + p1.left, loc.y + p1.top);
			Dimension s1 = new Dimension(v.getSize().width - (p1.left + p1.right), v.getSize().height
					- (p1.top + p1.bottom));

			for (int i = 0; i < this.getComponentCount(); i++) {
				Component c = this.getComponent(i);

				// only snap to other items, not to self
				if (!(c instanceof CollapsiblePanel) || c == v) {
					continue;
				}

				// only snap to vertical frames
				CollapsiblePanel v2 = (CollapsiblePanel) c;
				if (v2.getMode() != 1) {
					continue;
				}

				Insets p2 = v.getPadding();
				Point r2 = new Point(v2.getLocation().x + p2.left, v2.getLocation().y + p2.top);
				Dimension s2 = new Dimension(v2.getSize().width - (p2.left + p2.right), v2.getSize().height
						- (p2.top + p2.bottom));

				// Items whose left edges differ by more than 20 pixels are skipped.
				if (Math.abs(r1.x - r2.x) > snapDistance.width) {
					continue;
				}

				// check for distance near top of c
				if (Math.abs((r1.y + s1.height) - r2.y) <= snapDistance.height) {
					// Places this item's inner bottom on the other item's inner top.
					return new Point(r2.x - p2.left, r2.y - s1.height - p2.top);
				}

				// check for distance near bottom of c
				if (Math.abs(r2.y + s2.height - r1.y) <= snapDistance.height) {
					return new Point(r2.x - p2.left, r2.y + s2.height - p2.top);
				}
			}
		}
		return null;
	}

	// mouse actions

	public void mouseDragged(MouseEvent evt) {
		// The cast holds because addItem registers this listener only on CollapsiblePanel items.
		CollapsiblePanel c = (CollapsiblePanel) evt.getComponent();
		Point loc = SwingUtilities.convertPoint((Component) evt.getSource(), evt.getPoint(), this);
		// keep the dragged item inside the pane
		if (this.dragging) {
			// dragOrigin is startLocation plus the press point inside the item, so the new x works
			// out to loc.x minus that press x. Clamping loc.x to dragBounds therefore keeps the
			// item's left edge between 0 and pane width minus item width plus 1. Example: a press
			// at x 10 in a 100-wide item on a 500-wide pane clamps loc.x to 10..411, so the item's
			// x stays in 0..401.
			if (loc.x < this.dragBounds.x) {
				loc.x = this.dragBounds.x;
			}
			if (loc.x > this.dragBounds.x + this.dragBounds.width) {
				loc.x = this.dragBounds.x + this.dragBounds.width;
			}
			if (loc.y < this.dragBounds.y) {
				loc.y = this.dragBounds.y;
			}
			if (loc.y > this.dragBounds.y + this.dragBounds.height) {
				loc.y = this.dragBounds.y + this.dragBounds.height;
			}
			Point newLoc = new Point(this.startLocation.x + loc.x - this.dragOrigin.x, this.startLocation.y + loc.y
					- this.dragOrigin.y);
			Point snapLoc = null;
			if (snapLoc != null) {
				c.setLocation(snapLoc);
			} else {
				c.setLocation(newLoc);
			}
		}
	}

	public void mouseMoved(MouseEvent evt) {
		// do nothing
	}

	public void mouseClicked(MouseEvent evt) {
		// do nothing
	}

	public void mousePressed(MouseEvent evt) {
		CollapsiblePanel c = (CollapsiblePanel) evt.getSource();
		Point loc = evt.getPoint();
		// Moving the item to the front keeps the dragged item above the others in its layer.
		this.moveToFront(c);
		this.dragOrigin = SwingUtilities.convertPoint(c, loc, this);
		this.startLocation = (Point) c.getLocation().clone();
		this.dragging = true;
		// The origin is the press point in the item's own coordinates, not pane coordinates;
		// mouseDragged shows how this bounds the item's location.
		this.dragBounds = new Rectangle((int) loc.getX(), (int) loc.getY(), this.getWidth() - c.getWidth() + 1,
				this.getHeight() - c.getHeight() + 1);
	}

	public void mouseReleased(MouseEvent evt) {
		// Once the flag is cleared, mouseDragged ignores motion until the next press.
		this.dragging = false;
	}

	public void mouseEntered(MouseEvent evt) {
		// do nothing
	}

	public void mouseExited(MouseEvent evt) {
		// do nothing
	}

	// component listener for size moved etc

	public void componentResized(ComponentEvent evt) {
		// The pane is also registered on each item, so only a resize of the pane itself refits
		// every visible child.
		if (evt.getSource() == this) {
			this.layoutChildren();
		}
	}

	public void componentMoved(ComponentEvent evt) {
		// do nothing
	}

	public void componentShown(ComponentEvent evt) {
		Component c = evt.getComponent();
		// Refits an item that becomes visible, because layoutChildren skipped it while it was
		// hidden.
		if (c instanceof CollapsiblePanel) {
			CollapsiblePanel v = (CollapsiblePanel) c;
			this.fitComponent(v);
		}
	}

	public void componentHidden(ComponentEvent evt) {
		// do nothing
	}
}
