/*
 * Lets the user drag out a box. A press stores startPoint, and each drag stores currentPoint and
 * calls updateShape, which writes the box's position and size into the proxy. The release reports
 * a rectangle placed at the proxy's position with the size of the figure's shape. Shift limits the
 * box to a square, and Space moves the whole box with the pointer. Subclasses such as EllipseTool
 * override only createFigure to reuse this drag logic.
 */
package renvelia.edit.tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;

import renvelia.component.BasePanel;
import renvelia.item.Figure;
import renvelia.item.ValueItem;
import renvelia.shape.BoxShape;
import renvelia.shape.RectShape;
import renvelia.ui.CommonUtils;

public class RectangleTool extends GestureTool {

    /**
     * Both points are null outside a drag, and startPoint is shifted in place while Space is held.
     */
    protected Point  startPoint = null;
    protected Point currentPoint = null;
	protected static Cursor 
    normalCursor = Cursor.getPredefinedCursor(1);

	protected static Cursor	
    activeCursor = CommonUtils.createCursor(decode(""), new Point(8, 9), 1);

    public RectangleTool(BasePanel _editor) {
        super(_editor);
    }

	/**
	 * The figure is a fixed-size, draggable, rotatable outline with no fill or line colour, a
	 * black border, and a 1-pixel dashed stroke with 3-pixel dashes and gaps.
	 */
	protected Figure createFigure() {
		RectShape s = new RectShape();
		s.setResizable(false);
		s.setDraggable(true);
		s.setRotatable(true);
		s.setEnabled(true);

		s.setDecoration((ValueItem)null);
		s.setOpacity(1.0f);

		s.setFillColor((Color)null);
		s.setLineColor((Color)null);
		s.setBorderColor(Color.black);
		s.setStroke(
		    new BasicStroke(1.0f,
				    BasicStroke.CAP_SQUARE,
				    BasicStroke.JOIN_MITER,
				    3.0f,
				    new float[] {3.0f},
				    0.0f));
		return s;
	}

    protected Cursor getIdleCursor() {
        return normalCursor;
    }

    protected Cursor getActiveCursor() {
        return activeCursor;
    }


    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        startPoint = e.getPoint();
        beginDrag();
    }

    public void mouseDragged(MouseEvent e) {
        if (!isDragging()) return;  // ignore drags unless the mouse was pressed
        Point p = e.getPoint();
        // With Space held, the start point shifts by the pointer's movement since the last event,
        // so the box keeps its size and moves. The first drag event only records currentPoint,
        // because there is no earlier point to measure from.
        if (isSpaceHeld() && currentPoint != null) {
            startPoint.x += p.x - currentPoint.x;
            startPoint.y += p.y - currentPoint.y;
        }
        currentPoint = p;
        updateShape();
        Component c = (Component)e.getSource();
        c.repaint();
    }

    public void mouseReleased(MouseEvent e) {
        if (!isDragging()) return;  // ignore release unless the mouse was pressed
        currentPoint = e.getPoint();
        updateShape();
        endDrag();
        // Both points are cleared after the final update, so a later Shift toggle reaches
        // updateShape and returns early.
        startPoint = null;
        currentPoint = null;
        Component c = (Component)e.getSource();
        c.repaint();
        // notify listeners
        RectangularShape shape = ((BoxShape)getFigure()).getShape();
        Point2D.Double srcPoint = (Point2D.Double)getProxy().getPosition();
        Rectangle2D.Double shapeToNotify = 
            new Rectangle2D.Double(srcPoint.getX(),
                                   srcPoint.getY(),
                                   shape.getWidth(),
                                   shape.getHeight());
        notifyListeners(new ShapeEvent(this, shapeToNotify));
    }

    protected void setShiftHeld(boolean flag) {
        super.setShiftHeld(flag);
        // Applies or removes the square limit at once, so toggling Shift takes effect without
        // moving the mouse.
        updateShape();
        getEditor().repaint();
    }

    protected void updateShape() {
        int abortFlag2 = abortFlag;
        // Returns before the first drag event and after the release, when either point is null.
        if (currentPoint == null || startPoint == null) return;
        int startPointX = (int)startPoint.getX();
        int startPointY = (int)startPoint.getY();
        int currentPointX = (int)currentPoint.getX();
        int currentPointY = (int)currentPoint.getY();
        int width = 0;
        int height = 0;
        int x = 0;
        int y = 0;
        // In square mode the side is the smaller of the two spans and grows from startPoint toward
        // the pointer. Example: start (10,10) and pointer (4,30) give spans 6 and 20, so the side
        // is 6. x is 10-6=4 because the pointer is left of the start, and y is 10, giving a 6-by-6
        // box at (4,10).
        if (isShiftHeld() && abortFlag2 == 0) { 
            width = currentPointX > startPointX ? 
            currentPointX - startPointX :
            startPointX - currentPointX;
            height = currentPointY > startPointY ?
            currentPointY - startPointY :
            startPointY - currentPointY;
            if (width < height) {
                height = width;
                if (abortFlag2 != 0) {
                    width = height;
                }
            } else {
                width = height;
            }
            if (currentPointX < startPointX) {
                x = startPointX - width;
                if (abortFlag2 != 0) {
                    x = startPointX;
                }
            } else {
                x = startPointX;
            }
            if (currentPointY < startPointY) {
                y = startPointY - height;
                if (abortFlag2 != 0) {
                    y = startPointY;
                }
            } else {
                y = startPointY;
            }
        } else {
            // Otherwise the box spans both points: start (10,10) and pointer (4,30) give a 6-by-20
            // box at (4,10).
            width = currentPointX > startPointX ?
            currentPointX - startPointX :
            startPointX - currentPointX;

            height = currentPointY > startPointY ?
            currentPointY - startPointY :
            startPointY - currentPointY;

            x = Math.min(startPointX, currentPointX);
            y = Math.min(startPointY, currentPointY);
        }
        getProxy().setLocation(x, y);
        getProxy().setSize(width, height);

        // The proxy carries position and size, while the figure receives the width and height
        // through setLocation.
        getFigure().setLocation(width, height);
    }

    // Reverses the XOR masking of an embedded string.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
