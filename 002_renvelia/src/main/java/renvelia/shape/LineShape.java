/*
 * Models a straight segment as a Line2D.Double whose endpoints are the shape's coordinates. The
 * point setters replace one end while keeping the other, and moveBy and resize shift both ends by
 * the same offset. Only the stroke is painted, and hit testing measures the distance from a point
 * to the infinite line through the two endpoints.
 */
package renvelia.shape;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A line shape.
 */
public class LineShape extends BaseShape {
    Line2D.Double line;

    public LineShape() {
        // A segment of zero length at the origin until coordinates are set.
        this(0, 0, 0, 0);
    }

    public LineShape(double startX, double startY, double endX, double endY) {
        this.line = new Line2D.Double(startX, startY, endX, endY);
    }

    public void setCoords(double x1, double y1, double x2, double y2) {
        this.line.setLine(x1, y1, x2, y2);
    }

    public void setStartPoint(Point2D p) {
        // Routed through setStart, so only the first endpoint changes.
        this.setStart(p.getX(), p.getY());
    }

    public Point2D getStartPoint() {
        // A new Point each call; changing it does not move the line.
        return new Point2D.Double(this.getStartX(), this.getStartY());
    }

    public void setEndPoint(Point2D p) {
        this.setEnd(p.getX(), p.getY());
    }

    public Point2D getEndPoint() {
        return new Point2D.Double(this.getEndX(), this.getEndY());
    }

    public void setStart(double x, double y) {
        // The current end is read back before replacing, so it stays fixed; e.g. (0,0)-(10,10)
        // with setStart(5, 0) becomes (5,0)-(10,10).
        this.line.setLine(x, y, this.line.getX2(), this.line.getY2());
    }

    public void setEnd(double x, double y) {
        this.line.setLine(this.line.getX1(), this.line.getY1(), x, y);
    }

    public double getStartX() {
        return this.line.getX1();
    }

    public double getEndX() {
        return this.line.getX2();
    }

    public double getStartY() {
        return this.line.getY1();
    }

    public double getEndY() {
        return this.line.getY2();
    }

    public void moveBy(Point2D p) {
        // The point is taken as a displacement rather than a destination, because resize adds it
        // to both endpoints.
        this.resize(p.getX(), p.getY());
    }

    public void paintStroke(Graphics2D g2) {
        g2.draw(this.line);
    }

    public void paintOutline(Graphics2D g2) {
        // lines are not filled
    }

    public Rectangle2D getBounds3() {
        // A horizontal or vertical segment gives bounds of zero height or zero width.
        return this.line.getBounds2D();
    }

    public boolean isNear(Point2D p, double tolerance) {
        // ptLineDist measures to the line extended past both endpoints; for (0,0)-(10,0), point
        // (50, 1) is at distance 1 and counts as near with tolerance 2.
        return (line.ptLineDist(p) <= tolerance);
    }

    public boolean intersects(Rectangle2D r) {
        return this.line.contains(r);
    }

    public void translate(double dx, double dy) {
        // not implemented for lines
    }

    public void resize(double dx, double dy) {
        // Length and direction are kept; e.g. (0,0)-(10,5) resized by (3, -1) becomes
        // (3,-1)-(13,4).
        this.line.setLine(this.line.getX1() + dx, this.line.getY1() + dy,
                this.line.getX2() + dx, this.line.getY2() + dy);
    }

    public void rotate(double amount, double centerX, double centerY) {
        // not implemented for lines
    }

    public java.lang.String getLocalizedName() {
        // The display name is looked up through the shared Localizer using the key that decode
        // returns.
        return lorrodor.common.i18n.Localizer.getInstance().getString(decode(""));
    }

    /**
     * Each character is XORed with one of five constants chosen by its index modulo 5; applying
     * the same routine twice returns the input.
     */
    private static String decode(String original) {
        char[] chars = original.toCharArray();
        for (int i = 0, n = chars.length; i < n; i++) {
            char k;
            switch (i % 5) {
                case 0:
                    k = 0x54;
                    break;
                case 1:
                    k = 0x4f;
                    break;
                case 2:
                    k = 0x66;
                    break;
                case 3:
                    k = 0x78;
                    break;
                default:
                    k = 0x68;
                    break;
            }
            chars[i] ^= k;
        }
        return new String(chars);
    }
}
