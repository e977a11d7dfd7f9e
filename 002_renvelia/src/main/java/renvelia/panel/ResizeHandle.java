/*
 * A small icon-painted handle that resizes a target component as it is dragged: side 0 changes the
 * target's width and side 1 its height. mousePressed records how far the press point is from the
 * target's bottom-right corner and sets the dragging flag. mouseDragged turns pointer travel into
 * a new size, bounded by the target's minimum size and its parent's bounds. mouseReleased
 * validates, repaints and restores the cursor, and detach unregisters the listeners and drops the
 * target.
 */
package renvelia.panel;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import lorrodor.common.i18n.Localizer;

/**
 * A small handle that resizes the component it belongs to when dragged.
 *
 */
public class ResizeHandle extends JComponent implements States, MouseListener, MouseMotionListener {
	private static final Icon handleIcon = Localizer.getInstance().getIcon(decode(""));
	/**
	 * The handle's preferred and minimum size both equal the icon size.
	 */
	private static final Dimension handleSize = new Dimension(handleIcon.getIconWidth(), handleIcon.getIconHeight());

	private JComponent target;
	// side 0 resizes the width, side 1 the height
	private int side;
	/**
	 * Drag state is excluded from serialization.
	 */
	private transient boolean dragging;
	private transient Dimension dragOffset;

	public ResizeHandle(JComponent target, int side) {
		this.target = target;
		this.side = side;
		this.dragging = false;
		addMouseListener(this);
		addMouseMotionListener(this);
		setSize(getPreferredSize());
		setOpaque(false);
	}

	public void detach() {
		this.removeMouseListener(this);
		this.removeMouseMotionListener(this);
		this.target = null;
	}

	/**
	 * Redraw the resize handle.
	 */
	public void paint(Graphics g) {
		handleIcon.paintIcon(this, g, 0, 0);
	}

	public Dimension getPreferredSize() {
		return handleSize;
	}

	public Dimension getMinimumSize() {
		return handleSize;
	}

	// mouse actions

	public void mouseClicked(MouseEvent evt) {
		// do nothing
	}

	public void mouseEntered(MouseEvent evt) {
		// The cursor is set on the target, not the handle, so it shows across the whole target
		// while resizing.
		this.target.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
	}

	public void mouseExited(MouseEvent evt) {
		// During a drag the pointer can leave the handle, so the resize cursor is kept until
		// mouseReleased.
		if (!this.dragging) {
			this.target.setCursor(Cursor.getDefaultCursor());
		}
	}

	public void mousePressed(MouseEvent evt) {
		Point clickLoc = SwingUtilities.convertPoint(this, evt.getPoint(), this.target);
		Point targetLoc = this.target.getLocation();
		Dimension targetSize = this.target.getSize();
		// In mouseDragged the location terms cancel if the target has not moved, so the new width
		// is the width at press plus the pointer's travel since then.
		this.dragOffset = new Dimension(targetLoc.x + targetSize.width - clickLoc.x, targetLoc.y + targetSize.height
				- clickLoc.y);
		this.dragging = true;
	}

	public void mouseReleased(MouseEvent evt) {
		this.target.validate();
		this.target.repaint();
		this.dragging = false;
		this.target.setCursor(Cursor.getDefaultCursor());
	}

	public void mouseDragged(MouseEvent evt) {
		// determine where event happened
		Point dragPoint = SwingUtilities.convertPoint(this, evt.getPoint(), this.target);
		Point targetLoc = this.target.getLocation();
		int newWidth = this.target.getWidth();
		int newHeight = this.target.getHeight();

		// determine width and height of target
		if (this.side == 0) {
			// Example: width 200, pressed at x 190 and dragged to x 230 gives 200 + 40 = 240.
			// Values below 0 become 0 before the minimum-size check.
			newWidth = dragPoint.x - targetLoc.x + this.dragOffset.width;
			if (newWidth < 0) {
				newWidth = 0;
			}
		}
		if (this.side == 1) {
			newHeight = dragPoint.y - targetLoc.y + this.dragOffset.height;
			if (newHeight < 0) {
				newHeight = 0;
			}
		}

		// make sure it isn't too small
		Dimension minSize = this.target.getMinimumSize();
		newWidth = Math.max(minSize.width, newWidth);
		newHeight = Math.max(minSize.height, newHeight);

		// make sure it isn't too large
		Dimension parentSize = this.target.getParent().getSize();
		// A size that would cross the parent's right or bottom edge is not trimmed to fit; the
		// current dimension is kept, so the target stops growing on that axis. The target must
		// have a parent here.
		if (targetLoc.x + newWidth > parentSize.width) {
			newWidth = this.target.getWidth();
		}
		if (targetLoc.y + newHeight > parentSize.height) {
			newHeight = this.target.getHeight();
		}

		// adjust size
		this.target.setSize(newWidth, newHeight);
		// Validating makes the target lay out its children at the new size.
		this.target.validate();
		this.target.repaint();
	}

	public void mouseMoved(MouseEvent evt) {
		// do nothing
	}

	// decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 34;
				break;
			case 1:
				key = 38;
				break;
			case 2:
				key = 101;
				break;
			case 3:
				key = 127;
				break;
			default:
				key = 52;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
