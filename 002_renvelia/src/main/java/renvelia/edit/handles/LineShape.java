/*
 * A handle whose icon sits a fixed distance above the point it was placed at, with a dashed line
 * drawn from that point up to the icon's position.
 */
package renvelia.edit.handles;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * A LineShape is a handle drawn above its anchor point and joined to it by a dashed line.
 */
public class LineShape extends IconShape {

    /**
     * Vertical gap in pixels between the anchor and the handle's position.
     */
    private static int handleOffset = 20;

    private Point2D anchor;
    private Line2D line;

    private static Stroke dashStroke;
    static {
        float[] dash = { 10F };
        // One-pixel stroke with equal 10-pixel dashes and gaps.
        dashStroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 5.0f, dash, 0.0f);
    }

    public LineShape(EditTool owner)
    {
        super(owner);
        this.anchor = new Point2D.Double();
        this.line = new Line2D.Double();
    }

    public void setPosition(double x, double y)
    {
        // Placing at (50,80) puts the handle at (50,60) and the anchor at (50,80); the line is
        // rebuilt on each call so it follows.
        position.setLocation(x,y - handleOffset);
        anchor.setLocation(x,y);
        line.setLine(anchor, position);
    }

    public void paint(Graphics2D g2d)
    {
        // The line is drawn first so the icon covers its end, and the old stroke is restored so
        // later painting is unaffected.
        Stroke oldStroke = g2d.getStroke();
        g2d.setStroke(dashStroke);
        g2d.draw(line);
        g2d.setStroke(oldStroke);
        super.paint(g2d);
    }

    public Cursor getCursor()
    {
        return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    }
}
