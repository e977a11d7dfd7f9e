/*
 * Traces a freehand outline: a press starts a drag, each drag event appends the pointer to the
 * inherited strokeFigure, and the release hands the collected points to listeners as a Polygon and
 * then clears them for the next stroke. Holding Space while points exist calls moveAnchor instead
 * of adding a point. The superclass asks the two cursor getters which cursor to show.
 */
package renvelia.edit.tools;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.MouseEvent;

import renvelia.component.BasePanel;
import renvelia.ui.CommonUtils;

public class PolygonDrawTool extends AngleSnapTool {

    protected static Cursor 
    normalCursor = CommonUtils.createCursor(decode(""), new Point(3, 13), 1);
    protected static Cursor activeCursor = CommonUtils.createCursor(decode(""), new Point(4, 16), 1);

    public PolygonDrawTool(BasePanel _editor) {
        super(_editor);
    }

    protected Cursor getIdleCursor() {
        return normalCursor;
    }

    protected Cursor getActiveCursor() {
        return activeCursor;
    }

    /**
     * The press records no point, because the first vertex is the first drag position. A press and
     * release with no movement leaves strokeFigure empty, and nothing is reported.
     */
    public void mousePressed(MouseEvent e) {
        beginDrag();
    }

    public void mouseDragged(MouseEvent e) {
        if (!isDragging()) return;  // ignore drags unless the mouse was pressed
        if (isSpaceHeld() && !strokeFigure.isEmpty()) {
            moveAnchor(e.getPoint());
            if (abortFlag != 0) {
                strokeFigure.addPoint(e.getPoint());
            }
        } else {
            strokeFigure.addPoint(e.getPoint());
        }
        Component c = (Component)e.getSource();
        c.repaint();
    }

    public void mouseReleased(MouseEvent e) {
        if (!isDragging()) return;  // ignore release unless the mouse was pressed
        endDrag();
        if (!strokeFigure.isEmpty()) {
            strokeFigure.removeDuplicates();
            getEditor().repaint();
            Polygon shape = strokeFigure.getPolygon();
            // Listeners get a Polygon object separate from strokeFigure's, built from only the
            // first npoints entries of its coordinate arrays.
            Polygon shapeToNotify = new Polygon(shape.xpoints, shape.ypoints, shape.npoints);
            notifyListeners(new ShapeEvent(this, shapeToNotify));
            strokeFigure.clearPoints();
        }
    }

    // Reverses the XOR masking of an embedded string.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        // Each character is XORed with one of five keys picked by its index modulo 5; for example,
        // index 7 uses the case 2 key. XOR undoes itself, so running the routine twice returns the
        // input.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
