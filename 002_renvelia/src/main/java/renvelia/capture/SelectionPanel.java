package renvelia.capture;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.JToolTip;

import renvelia.panel.Tooltip;
import lorrodor.common.i18n.Localizer;

/**
 * Panel used for selecting a part of a screen capture image.
 */
public class SelectionPanel extends JPanel implements MouseMotionListener, MouseListener
{
	private static final String selectedLabel = Localizer.getInstance().getString("capture.frame.selected");
	private static final String unselectedLabel = Localizer.getInstance().getString("capture.frame.unselected");
	/**
	 * Color of the dimming effect applied around the selection area.
	 */
	protected static final Color dimColor = new Color(0, 0, 0, 127);
	/**
	 * Color of the dashed border around the selection area.
	 */
	protected static final Color borderColor = Color.BLACK;
	/**
	 * Number of pixels that the mouse must move before dragging moves or
	 * resizes the selection area.
	 */
	protected static final int dragThreshold = 3;

	/**
	 * Empty text.
	 */
	public static final String emptyText = "";

	/**
	 * Flag for no handle being active.
	 */
	protected static final int noHandle = -1;

	/**
	 * Selection area.
	 */
	protected Rectangle selection;

	/**
	 * Selection area at start of drag.
	 */
	protected Rectangle pressedSelection;

	/**
	 * Point at which mouse was initially pressed.
	 */
	protected Point pressPoint;

	/**
	 * Whether or not a dragging event is in progress.
	 */
	protected boolean dragging = false;

	/**
	 * Which handle is active.
	 */
	protected int handle;

	/**
	 * Handle image to use.
	 */
	protected Image handleImage;

	/**
	 * Half the width and height of the handles.
	 */
	protected int handleHalfWidth, handleHalfHeight;

	/**
	 * Minimum size allowed for width and height.
	 */
	protected Dimension maxSize;

	/**
	 * Rectangles representing the various active areas for handles.
	 */
	protected Rectangle topLeftHandle, topCenterHandle, topRightHandle, middleLeftHandle, middleRightHandle, bottomLeftHandle, bottomCenterHandle, bottomRightHandle;

	/**
	 * For displaying info about the selection display.
	 */
	protected JToolTip sizeTip = new JToolTip();
	protected boolean showSizeTip = false;

	/**
	 * Current background image.
	 */
	protected Image backgroundImage;

	/**
	 * Whether or not to display handles onscreen.
	 */
	protected boolean handlesVisible;

	/**
	 * Flag for whether this panel is being drawn for the first time.
	 */
	protected boolean firstPaint = true;

	/**
	 * Pop-up message.
	 */
	protected Tooltip popup;

	public SelectionPanel(Dimension screenSize, Rectangle selection, Dimension maxSize, Image handleImage)
	{
		this.maxSize = (Dimension) maxSize.clone();
		this.handleImage = handleImage;
		setOpaque(false);
		setSize(screenSize);
		setBackground(new Color(0, 0, 0, 100));
		addMouseMotionListener(this);
		addMouseListener(this);
		sizeTip.setVisible(false);
		add(sizeTip);
		initHandles();
		setSelection(selection);
	}

	/**
	 * Sets whether the handles are visible.
	 */
	public void setHandlesVisible(boolean visible)
	{
		handlesVisible = visible;
	}

	/**
	 * Sets background image.
	 */
	public void setBackgroundImage(Image backgroundImage)
	{
		this.backgroundImage = backgroundImage;
	}

	/**
	 * Resizes the selection to the specified dimensions around its existing
	 * center.
	 */
	public void resizeAroundCenter(int width, int height)
	{
		int deltaW = width - (int) selection.getWidth();
		int deltaH = height - (int) selection.getHeight();
		setSelection(new Rectangle((int) selection.getX() - (deltaW / 2), (int) selection.getY() - (deltaH / 2), width, height));
	}

	/**
	 * Sets the current selection and does all of the calculations needed to
	 * update the panel to reflect the new selection.
	 */
	public void setSelection(Rectangle selection)
	{
		Rectangle union = null;

		// shortcut if nothing's changed
		if (selection.equals(this.selection))
			return;

		// constrain selection within screen area
		int x = (int) selection.getX();
		int y = (int) selection.getY();
		int w = (int) selection.getWidth();
		int h = (int) selection.getHeight();

		if (x + w > getWidth())
			x = getWidth() - w;
		if (y + h > getHeight())
			y = getHeight() - h;
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;

		if (w > getWidth())
			w = getWidth();
		if (h > getHeight())
			h = getHeight();

		selection.setBounds(x, y, w, h);

		// record what has already been drawn
		if (this.selection != null)
			union = selection.union(this.selection);
		// set the new selection
		this.selection = (Rectangle) selection.clone();

		topLeftHandle.setLocation((int) this.selection.getX() - handleHalfWidth, (int) this.selection.getY() - handleHalfHeight);
		topCenterHandle.setLocation((int) this.selection.getCenterX() - handleHalfWidth - 1, (int) this.selection.getY() - handleHalfHeight);
		topRightHandle.setLocation((int) this.selection.getMaxX() - handleHalfWidth - 2, (int) this.selection.getY() - handleHalfHeight);
		middleLeftHandle.setLocation((int) this.selection.getX() - handleHalfWidth, (int) this.selection.getCenterY() - handleHalfHeight - 1);
		middleRightHandle.setLocation((int) this.selection.getMaxX() - handleHalfWidth, (int) this.selection.getCenterY() - handleHalfHeight - 1);
		bottomLeftHandle.setLocation((int) this.selection.getX() - handleHalfWidth, (int) this.selection.getMaxY() - handleHalfHeight);
		bottomCenterHandle.setLocation((int) this.selection.getCenterX() - handleHalfWidth - 1, (int) this.selection.getMaxY() - handleHalfHeight);
		bottomRightHandle.setLocation((int) this.selection.getMaxX() - handleHalfWidth - 2, (int) this.selection.getMaxY() - handleHalfHeight);

		if (union != null)
			repaint((int) union.getX() - handleHalfHeight, (int) union.getY() - handleHalfHeight, (int) union.getWidth() + 1 + (handleHalfWidth * 2), (int) union.getHeight() + 1 + (handleHalfHeight * 2));
	}

	/**
	 * Returns the current selection.
	 */
	public Rectangle getSelection()
	{
		return selection;
	}

	/**
	 * Shows popup message in the middle of the selection.
	 */
	public void showPopup()
	{
		int width = 130;
		Point location = new Point((int) (selection.getCenterX() - (width / 2)), (int) (selection.getCenterY() - 50));
		popup = Tooltip.create(this, null, handlesVisible ? selectedLabel : unselectedLabel, location, width, new Color(192, 192, 192));
	}

	// paint method

	/**
	 * Custom paint method that adds a dimming effect around the selection area
	 * and displays the handles if they are visible.
	 */
	public void paint(Graphics g)
	{
		Graphics2D g2d = (Graphics2D) g;

		// draw background image if one is set
		if (backgroundImage != null)
			g.drawImage(backgroundImage, 0, 0, null);

		if (firstPaint)
		{
			// the first paint only schedules a full repaint
			firstPaint = false;
			repaint();
			return;
		}

		Stroke prevStroke = g2d.getStroke();

		// dim pixels outside selection area
		g.setColor(dimColor);
		g.fillRect(0, 0, getWidth(), (int) selection.getY());
		g.fillRect(0, (int) selection.getMaxY() - 1, getWidth(), (int) (getHeight() - selection.getMaxY() + 1));
		g.fillRect(0, (int) selection.getMinY(), (int) selection.getMinX(), ((int) selection.getHeight() - 1));
		g.fillRect((int) selection.getMaxX() - 1, (int) selection.getMinY(), (int) (getWidth() - selection.getMaxX() + 1), ((int) selection.getHeight() - 1));

		// draw fixed, white inner border of selection
		g.setColor(Color.WHITE);
		g.drawRect((int) selection.getX(), (int) selection.getY(), (int) selection.getWidth() - 2, (int) selection.getHeight() - 2);

		// draw outer dashed border of selection
		g2d.setStroke(dashStroke);
		g.setColor(borderColor);
		g.drawRect((int) selection.getX(), (int) selection.getY(), (int) selection.getWidth() - 2, (int) selection.getHeight() - 2);

		// draw handles if they are visible
		if (handlesVisible)
		{
			g.drawImage(handleImage, (int) topLeftHandle.getX(), (int) topLeftHandle.getY(), null);
			g.drawImage(handleImage, (int) topCenterHandle.getX(), (int) topCenterHandle.getY(), null);
			g.drawImage(handleImage, (int) topRightHandle.getX(), (int) topRightHandle.getY(), null);
			g.drawImage(handleImage, (int) middleLeftHandle.getX(), (int) middleLeftHandle.getY(), null);
			g.drawImage(handleImage, (int) middleRightHandle.getX(), (int) middleRightHandle.getY(), null);
			g.drawImage(handleImage, (int) bottomLeftHandle.getX(), (int) bottomLeftHandle.getY(), null);
			g.drawImage(handleImage, (int) bottomCenterHandle.getX(), (int) bottomCenterHandle.getY(), null);
			g.drawImage(handleImage, (int) bottomRightHandle.getX(), (int) bottomRightHandle.getY(), null);
		}

		sizeTip.setVisible(showSizeTip);
		if (showSizeTip)
		{
			g2d.setStroke(prevStroke);
			sizeTip.setTipText((int) selection.getWidth() + unscramble("") + (int) selection.getHeight());
			Dimension tipSize = sizeTip.getPreferredSize();
			sizeTip.setSize(tipSize);
			sizeTip.setLocation((int) (selection.getCenterX() - (tipSize.getWidth() / 2)), (int) (selection.getCenterY() - (tipSize.getHeight() / 2)));
		}

		super.paint(g); // so sizeTip shows up as well
	}

	// MouseListener methods

	/**
	 * mouseClicked triggers an event to indicate to the parent panel that
	 * processing of the selection should occur.
	 */
	public void mouseClicked(MouseEvent e)
	{
		if (e.getClickCount() == 2 && handle == 0)
		{
			if (popup != null)
				popup.hide();
			firePropertyChange("capture", false, true);
		}
	}

	/**
	 * mousePressed notes the handle under the cursor when the mouse was
	 * initially pressed.
	 */
	public void mousePressed(MouseEvent e)
	{
		pressPoint = e.getPoint();
		pressedSelection = (Rectangle) selection.clone();
		handle = handleAt(pressPoint);
	}

	public void mouseReleased(MouseEvent e)
	{
		showSizeTip = false;
		dragging = false;
		// repaint size tip
		repaint((int) selection.getX(), (int) selection.getY(), (int) selection.getWidth(), (int) selection.getHeight());
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	// MouseMotionListener methods

	/**
	 * Moves or resizes the selection once the drag has gone past the
	 * threshold.
	 */
	public void mouseDragged(MouseEvent e)
	{
		// a popup is showing
		if (popup != null && popup.isShowing())
		{
			// hide the popup and don't resize
			popup.hide();
			return;
		}

		// don't process if outside of selection area
		if (handle == noHandle)
			return;

		Point currentPoint = e.getPoint();

		int deltaX = (int) (currentPoint.getX() - pressPoint.getX());
		int deltaY = (int) (currentPoint.getY() - pressPoint.getY());

		// only consider it a drag once it moves past a certain threshold so
		// that the user can still make minor adjustments
		if (!dragging && Math.abs(deltaX) < dragThreshold && Math.abs(deltaY) < dragThreshold)
			return;

		// start or continue a drag
		dragging = true;
		showSizeTip = (handle != 0);
		int moveL = 0, moveT = 0, moveR = 0, moveB = 0;
		if (handle == 0)
		{
			moveL = deltaX;
			moveT = deltaY;
		}

		if (handle == 1 || handle == 8 || handle == 2)
		{
			moveT = deltaY;
			moveB = -deltaY;
		}
		if (handle == 5 || handle == 6 || handle == 4)
			moveB = deltaY;
		if (handle == 7 || handle == 8 || handle == 6)
		{
			moveL = deltaX;
			moveR = -deltaX;
		}
		if (handle == 3 || handle == 2 || handle == 4)
			moveR = deltaX;

		// apply the change to the selection
		resizeBy(moveL, moveT, moveR, moveB);
	}

	/**
	 * Since this is where the mouse cursor changes, sets it to the appropriate
	 * cursor for the handle that it's over.
	 */
	public void mouseMoved(MouseEvent e)
	{
		if (dragging)
			return;

		int cursor;
		switch (handleAt(e.getPoint()))
		{
		case 0:
			cursor = Cursor.HAND_CURSOR;
			break;
		case 1:
			cursor = Cursor.N_RESIZE_CURSOR;
			break;
		case 2:
			cursor = Cursor.NE_RESIZE_CURSOR;
			break;
		case 3:
			cursor = Cursor.E_RESIZE_CURSOR;
			break;
		case 4:
			cursor = Cursor.SE_RESIZE_CURSOR;
			break;
		case 5:
			cursor = Cursor.S_RESIZE_CURSOR;
			break;
		case 6:
			cursor = Cursor.SW_RESIZE_CURSOR;
			break;
		case 7:
			cursor = Cursor.W_RESIZE_CURSOR;
			break;
		case 8:
			cursor = Cursor.NW_RESIZE_CURSOR;
			break;
		default:
			cursor = Cursor.DEFAULT_CURSOR;
		}
		setCursor(Cursor.getPredefinedCursor(cursor));
	}

	// protected methods

	/**
	 * Determines if the passed in point is over one of the handles, and if so,
	 * which.
	 */
	protected int handleAt(Point point)
	{
		int handle = noHandle;
		if (handlesVisible)
		{
			if (topLeftHandle.contains(point))
			{
				handle = 8;
			}
			else if (topCenterHandle.contains(point))
			{
				handle = 1;
			}
			else if (topRightHandle.contains(point))
			{
				handle = 2;
			}
			else if (middleLeftHandle.contains(point))
			{
				handle = 7;
			}
			else if (middleRightHandle.contains(point))
			{
				handle = 3;
			}
			else if (bottomLeftHandle.contains(point))
			{
				handle = 6;
			}
			else if (bottomCenterHandle.contains(point))
			{
				handle = 5;
			}
			else if (bottomRightHandle.contains(point))
			{
				handle = 4;
			}
		}

		// check to see if within selection rectangle
		if (handle == noHandle && selection.contains(point))
		{
			handle = 0;
		}

		return handle;
	}

	/**
	 * Creates all handle rectangles.
	 */
	protected void initHandles()
	{
		int handleWidth = handleImage.getWidth(null);
		int handleHeight = handleImage.getHeight(null);
		handleHalfWidth = (handleWidth / 2);
		handleHalfHeight = (handleHeight / 2);

		// left top rectangle
		topLeftHandle = new Rectangle(0, 0, handleWidth, handleHeight);
		// middle top rectangle
		topCenterHandle = new Rectangle(0, 0, handleWidth, handleHeight);
		// right top rectangle
		topRightHandle = new Rectangle(0, 0, handleWidth, handleHeight);
		// left middle rectangle
		middleLeftHandle = new Rectangle(0, 0, handleWidth, handleHeight);
		// right middle rectangle
		middleRightHandle = new Rectangle(0, 0, handleWidth, handleHeight);
		// left bottom rectangle
		bottomLeftHandle = new Rectangle(0, 0, handleWidth, handleHeight);
		// middle bottom rectangle
		bottomCenterHandle = new Rectangle(0, 0, handleWidth, handleHeight);
		// right bottom rectangle
		bottomRightHandle = new Rectangle(0, 0, handleWidth, handleHeight);
	}

	/**
	 * resizeBy changes the selection area from its original state when the
	 * mouse was pressed, moving its left and top edges by the first two values
	 * and changing its width and height by the last two, kept within the panel
	 * and not below the minimum size.
	 */
	protected void resizeBy(int moveLeft, int moveTop, int moveRight, int moveBottom)
	{
		int x = (int) pressedSelection.getX();
		int y = (int) pressedSelection.getY();
		int w = (int) pressedSelection.getWidth();
		int h = (int) pressedSelection.getHeight();

		// constrain X position
		if (moveLeft < 0)
		{
			// if going too far left as a result of starting from a negative
			// movement, then take the overflow out of the inverse direction
			int xPos = x + moveLeft;
			if (xPos < 0)
			{
				int diff = -x - moveLeft;
				moveLeft += diff;
				if (moveRight != 0)
					moveRight -= diff;
			}
		}

		// constrain Y position
		if (moveTop < 0)
		{
			int yPos = y + moveTop;
			if (yPos < 0)
			{
				int diff = -y - moveTop;
				moveTop += diff;
				if (moveBottom != 0)
					moveBottom -= diff;
			}
		}

		// constrain X2 position
		if (x + moveLeft + w + moveRight > getWidth())
		{
			int diff = (getWidth() - x - moveLeft - w - moveRight);
			if (moveLeft > 0)
			{
				moveLeft += diff;
				if (moveRight != 0)
					moveRight -= diff;
			}
			if (moveRight > 0)
			{
				moveRight += diff;
				if (moveLeft != 0)
					moveLeft -= diff;
			}
		}

		// constrain Y2 position
		if (y + moveTop + h + moveBottom > getHeight())
		{
			int diff = (getHeight() - y - moveTop - h - moveBottom);
			if (moveTop > 0)
			{
				moveTop += diff;
				if (moveBottom != 0)
					moveBottom -= diff;
			}
			if (moveBottom > 0)
			{
				moveBottom += diff;
				if (moveTop != 0)
					moveTop -= diff;
			}
		}

		// constrain width
		if (moveRight < 0)
		{
			int width = w + moveRight;
			if (width < maxSize.getWidth())
			{
				int diff = (int) maxSize.getWidth() - w - moveRight;
				moveRight += diff;
				if (moveLeft != 0)
					moveLeft -= diff;
			}
		}

		// constrain height
		if (moveBottom < 0)
		{
			int height = h + moveBottom;
			if (height < maxSize.getHeight())
			{
				int diff = (int) maxSize.getHeight() - h - moveBottom;
				moveBottom += diff;
				if (moveTop != 0)
					moveTop -= diff;
			}
		}

		setSelection(new Rectangle((x + moveLeft), (y + moveTop), w + moveRight, h + moveBottom));
	}

	/**
	 * Dashed stroke for the outer border of the selection.
	 */
	protected BasicStroke dashStroke = new BasicStroke(1.0F, 2, 0, 1.0F, new float[]
		{ 3, 6 }, 0.0F);

	private static String unscramble(String str)
	{
		char[] chars = str.toCharArray();
		final int len = chars.length;
		for (int i = 0; i < len; i++)
		{
			int key;
			switch (i % 5)
			{
			case 0:
				key = 127;
				break;
			case 1:
				key = 44;
				break;
			case 2:
				key = 83;
				break;
			case 3:
				key = 27;
				break;
			default:
				key = 104;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
