/*
 * Builds a multi-segment outline one vertex per mouse release and moves the anchor with the
 * pointer between releases. The outline finishes when a release lands within 4 pixels of the first
 * vertex or is a double click, once at least three vertices exist, or when Enter is pressed.
 * Escape discards it. finishShape reports the points to listeners as a Polygon and clears
 * strokeFigure. Holding Space moves the whole outline, and dragOffset keeps the pointer's offset
 * fixed across move events.
 */
package renvelia.edit.tools;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import renvelia.component.BasePanel;
import renvelia.ui.CommonUtils;

public class PolylineTool extends AngleSnapTool {

    protected static Cursor 
    normalCursor = CommonUtils.createCursor(decode(""), new Point(4, 16), 1);
    protected static Cursor	
    moveCursor = CommonUtils.createCursor(decode(""), new Point(8, 9), 1);
    protected static Cursor 
    resizeCursor = CommonUtils.createCursor(decode(""), new Point(4, 16), 1);

    /**
     * Holds the pointer's offset from the outline's bounds origin while Space is held. A null
     * value means the next move measures it again.
     */
    private Dimension dragOffset = null;
    /**
     * Set to true by a press and by finishShape and never set to false, so after the first press
     * every release adds a vertex.
     */
    private boolean pressed = false;

    public PolylineTool(BasePanel _editor) {
        super(_editor);
    }

    protected Cursor getIdleCursor() {
        return normalCursor;
    }
 
    protected Cursor getActiveCursor() {
        return moveCursor;
    }

    public void mousePressed(MouseEvent e) {
    	pressed = true;
    }

    public void mouseReleased(MouseEvent e) {
    	if (!pressed) return;
        Point p = e.getPoint();
        if (strokeFigure.isEmpty()) {
            // The second release of a double click arrives after finishShape has cleared the
            // outline, and this return stops it from starting a new one.
            if (e.getClickCount() > 1) return;
            beginDrag();
        }
        strokeFigure.addPoint(p);
        // The current release is already counted, so finishing needs at least three vertices,
        // including this one.
        if (strokeFigure.getPointCount() > 2 &&
            (isWithin(strokeFigure.getFirstPoint(), p, 4) || 
             e.getClickCount() > 1)) {  // enable double click
            finishShape(true);
        }
    }

    public void mouseMoved(MouseEvent e) {
        int abortFlag2 = abortFlag;
        if (!isDragging()) return;  // ignore mouse moves unless the mouse was pressed
        Point p = e.getPoint();
        if (isSpaceHeld()) {
            Rectangle2D shapeBounds = strokeFigure.getBounds3();
            if (dragOffset == null) {
                // Example: bounds at (100,50) and a pointer at (130,70) give an offset of (30,20).
                // A later pointer at (140,75) then passes (110,55) to translate.
                dragOffset = new Dimension((int)p.getX() - (int)shapeBounds.getX(),
                                           (int)p.getY() - (int)shapeBounds.getY());
            }
            int x = (int)p.getX()-(int)dragOffset.width;
            int y = (int)p.getY()-(int)dragOffset.height;
            strokeFigure.translate(x, y);
            if (abortFlag2 == 0) {
                Component c = (Component)e.getSource();
                c.repaint();
                return;
            }
        }
        if (!strokeFigure.isEmpty()) {
            if (isWithin(strokeFigure.getFirstPoint(), p, 4)) { // switch cursor when close to head
                // The close cursor is already showing, so only the anchor follows the pointer
                // here.
                if (getCachedCursor() == resizeCursor) {
                    moveAnchor(p);
                    Component c = (Component)e.getSource();
                    c.repaint();
                    return;
                } 
                setCursor2(resizeCursor);
                if (abortFlag2 == 0) {
                    moveAnchor(p);
                    Component c = (Component)e.getSource();
                    c.repaint();
                    return;
                }
            }
            // Moving more than 4 pixels away from the first vertex restores the normal cursor.
            if (getCachedCursor() == resizeCursor) {
                setCursor2(normalCursor);
            }
        }
        moveAnchor(p);

        Component c = (Component)e.getSource();
        c.repaint();
    }

    public void mouseDragged(MouseEvent e) {
        // Drags are handled as moves, so holding a button between clicks still updates the anchor
        // and the cursor.
        mouseMoved(e);
    }

    public void keyPressed(KeyEvent e) {
        int abortFlag = BaseTool.abortFlag;
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // Escape passes false, so finishShape clears the points without notifying listeners.
            finishShape(false);
            if (abortFlag == 0) {
                return;
            }
        }
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            finishShape(true);
            if (abortFlag == 0) {
                return;
            }
        }
        super.keyPressed(e);
    }

    protected void setSpaceHeld(boolean flag) {
        super.setSpaceHeld(flag);
        // Toggling Space in either direction drops the offset, so the next move measures it again
        // from the current bounds.
        dragOffset = null;
    }

    protected void setShiftHeld(boolean flag) {
        super.setShiftHeld(flag);
        if (flag) {
            moveAnchor(strokeFigure.getLastPoint());
            if (abortFlag != 0) {
                moveAnchor(anchor);
            }
        } else {
            moveAnchor(anchor);
        }
        getEditor().repaint();
    }

    protected void finishShape(boolean includeHead) {
        endDrag();
        setCursor2(normalCursor);
        dragOffset = null;
        getEditor().repaint();
        if (includeHead) {
            strokeFigure.removeDuplicates();
            // After duplicates are removed, an outline with fewer than three vertices is cleared
            // without being reported.
            if (strokeFigure.getPointCount() > 2) {
                Polygon shape = strokeFigure.getPolygon();
                Polygon shapeToNotify = new Polygon(shape.xpoints, shape.ypoints, shape.npoints);
                notifyListeners(new ShapeEvent(this, shapeToNotify));    
            }
        }
        strokeFigure.clearPoints(); // reset
        pressed = true;
    }

    // Reverses the XOR masking of an embedded string.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
