/*
 * Draws a dashed one-pixel polyline as a gesture preview. While Shift is held, each new point
 * snaps to one of eight directions around the previous point. The GestureTool constructor calls
 * createFigure before this class's constructor body runs, so strokeFigure is already set by then.
 * The constructor then stretches the proxy node over the whole editor area.
 */
package renvelia.edit.tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;

import renvelia.command.UndoableAction;
import renvelia.component.BasePanel;
import renvelia.item.Figure;
import renvelia.item.ValueItem;
import renvelia.shape.PolylineShape;

public abstract class AngleSnapTool extends GestureTool {
    protected Point anchor;
    protected PolylineShape strokeFigure;

    public AngleSnapTool(BasePanel panel) {
        super(panel);
        Dimension dim = getEditor().getSize();
        getProxy().setLocation(0.0d, 0.0d);
        getProxy().setSize(dim.width, dim.height);
    }

    protected Figure createFigure() {
        this.strokeFigure = new PolylineShape();
        this.strokeFigure.setResizable(false);
        this.strokeFigure.setDraggable(true);
        this.strokeFigure.setRotatable(true);
        this.strokeFigure.setEnabled(true);
        this.strokeFigure.setDecoration((ValueItem) null);
        this.strokeFigure.setOpacity(1.0f);
        this.strokeFigure.setFillColor((Color) null);
        this.strokeFigure.setLineColor((Color) null);
        this.strokeFigure.setBorderColor(Color.black);
        // Width 1, square caps (2), miter joins (0), miter limit 3, and a dash pattern of 3 on and
        // 3 off.
        this.strokeFigure.setStroke(new BasicStroke(1.0f, 2, 0, 3.0f, new float[]{3.0f}, 0.0f));
        return this.strokeFigure;
    }

    /**
     * Once more than one point exists, the trailing point is replaced on each call, so it follows
     * the pointer while the earlier points stay fixed. Snapping is measured from the last fixed
     * point, and anchor is only updated while Shift is held.
     */
    protected void moveAnchor(Point p) {
        if (this.strokeFigure.getPointCount() > 1) {
            this.strokeFigure.removeLastPoint();
        }
        if (isShiftHeld()) {
            this.anchor = p;
            if (!this.strokeFigure.isEmpty()) {
                p = snapToAngle(this.strokeFigure.getLastPoint(), p);
            }
        }
        this.strokeFigure.addPoint(p);
    }

    /**
     * r is the larger of the two axis distances. The eight candidates sit on a square of that
     * radius at 45° steps, clockwise from straight up in screen coordinates. The nearest candidate
     * by Manhattan distance wins, and on ties the earlier one is kept. With a=(0,0) and b=(10,3),
     * r=10; (10,0) is at distance 3 and (10,10) at 7, so the result is (10,0).
     */
    protected Point snapToAngle(Point a, Point b) {
        int abort = BaseTool.abortFlag;
        int r = Math.max(Math.abs(a.x - b.x), Math.abs(a.y - b.y));
        Point[] snapPoints = new Point[8];
        snapPoints[0] = new Point(a.x, a.y - r);
        snapPoints[1] = new Point(a.x + r, a.y - r);
        snapPoints[2] = new Point(a.x + r, a.y);
        snapPoints[3] = new Point(a.x + r, a.y + r);
        snapPoints[4] = new Point(a.x, a.y + r);
        snapPoints[5] = new Point(a.x - r, a.y + r);
        snapPoints[6] = new Point(a.x - r, a.y);
        snapPoints[7] = new Point(a.x - r, a.y - r);
        Point closestPoint = snapPoints[0];
        int closestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < 8; i++) {
            int dx = Math.abs(snapPoints[i].x - b.x);
            int dy = Math.abs(snapPoints[i].y - b.y);
            if (abort != 0) {
                return snapPoints[i];
            }
            if (dx + dy < closestDistance) {
                closestPoint = snapPoints[i];
                closestDistance = dx + dy;
            }
            if (abort != 0) {
                UndoableAction.buttonCount++;
                break;
            }
        }
        return closestPoint;
    }
}
