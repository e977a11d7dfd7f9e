/*
 * Keeps a RectangularShape framed at (0,0) as the model for box-like figures, and painting, hit
 * testing, bounds and area all read that one object. createShape is the hook a subclass overrides
 * to use another rectangular form, and setLocation rebuilds the frame from the origin with a new
 * width and height. storeState and restoreState add width and height to whatever the superclass
 * saves, so a restored box takes its size from the state and keeps its current size for any
 * missing key.
 */
package renvelia.shape;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.Hashtable;

import renvelia.ui.DoubleDimension;

/**
 * A shape that uses a RectangularShape object to represent the underlying
 * model.
 */
public class BoxShape extends BaseShape {
    /**
     * createShape and setLocation both place the frame at (0,0), so its width and height are the
     * figure's extent in local coordinates, which isNear depends on.
     */
    RectangularShape shape;

    public BoxShape() {
        this(0, 0);
    }

    public BoxShape(double width, double height) {
        // Runs inside the constructor, so an override of createShape executes before the
        // subclass's own field initialisers.
        this.shape = this.createShape(width, height);
    }

    public Object clone() {
        BoxShape copy = (BoxShape)super.clone();
        // Gives the copy its own RectangularShape so resizing one figure leaves the other's frame
        // as it was.
        copy.shape = (RectangularShape)this.shape.clone();
        return copy;
    }

    protected RectangularShape createShape(double width, double height) {
        return new Rectangle2D.Double(0, 0, width, height);
    }

    public RectangularShape getShape() {
        return this.shape;
    }

    public void setLocation(double width, double height) {
        // The old frame is discarded; e.g. setLocation(40, 20) yields a 40 by 20 box starting at
        // the origin whatever its previous size.
        this.shape.setFrame(0, 0, width, height);
    }

    public double getWidth2() {
        return this.shape.getWidth();
    }

    public double getHeight2() {
        return this.shape.getHeight();
    }

    public void paintStroke(Graphics2D g2) {
        // Turn on antialiasing, remember current hint for later
        Object oldHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Paint
        g2.draw(this.shape);

        // Restore previous hint
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
    }

    /**
     * Fills the interior where paintStroke only draws the border; both put the previous hint back
     * so the caller's Graphics2D is left as it was.
     */
    public void paintOutline(Graphics2D g2) {
        // Turn on antialiasing, remember current hint for later
        Object oldHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Paint
        g2.fill(this.shape);

        // Restore previous hint
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
    }

    public Area getArea() {
        // A new Area each call, so callers may add or subtract areas without touching the model.
        return new Area(this.shape);
    }

    public Rectangle2D getBounds3() {
        return this.shape.getBounds2D();
    }

    public boolean isNear(Point2D p, double tolerance) {
        if (p.getX() >= -tolerance && p.getX() <= (this.getWidth2() + tolerance) &&
                p.getY() >= -tolerance && p.getY() <= (this.getHeight2() + tolerance)) {
            // The box is widened by tolerance on every side; with a line colour set, any point
            // inside that widened box is a hit.
            if (this.getLineColor() != null) {
                return true;
            }
            else {
                // just walls shown
                if (!(p.getX() > tolerance && p.getX() < (this.getWidth2() - tolerance) &&
                        p.getY() > tolerance && p.getY() < (this.getHeight2() - tolerance))) {
                    // Without a line colour, only the band along the border hits: the point must
                    // lie outside the box shrunk by tolerance. For a 100 by 50 box with tolerance
                    // 3, (50, 25) lies inside 3..97 by 3..47 and misses, while (1, 25) hits.
                    return true;
                }
            }
        }
        return false;
    }

    public boolean intersects(Rectangle2D r) {
        return this.shape.contains(r);
    }

    public void storeState(Hashtable state) {
        super.storeState(state);
        // The size comes from getSize and is stored as Double under the keys restoreState reads.
        DoubleDimension size = getSize();
        state.put("width", new Double(size.getWidth()));
        state.put("height", new Double(size.getHeight()));
    }

    public void restoreState(Hashtable state) {
        super.restoreState(state);

        // Starting from the current size keeps that dimension whenever its key is absent; present
        // values are accepted as any Number.
        DoubleDimension size = getSize();
        double width = size.getWidth();
        double height = size.getHeight();

        if (state.containsKey("width")) {
            width = ((Number)state.get("width")).doubleValue();
        }
        if (state.containsKey("height")) {
            height = ((Number)state.get("height")).doubleValue();
        }
        // Applied after super.restoreState, so the stored size wins over any size the superclass
        // restored.
        setLocation(width, height);
    }

    public renvelia.v.xml.XmlElement convertTo(renvelia.v.xml.XmlElement element) {
        super.convertTo(element);
        return element;
    }

    private static String decode(String original) {
        char[] chars = original.toCharArray();
        for (int i = 0, n = chars.length; i < n; i++) {
            char k;
            switch (i % 5) {
                case 0 :
                    k = 0x56;
                    break;
                case 1 :
                    k = 0x39;
                    break;
                case 2 :
                    k = 0x74;
                    break;
                case 3 :
                    k = 0x73;
                    break;
                default :
                    k = 0x28;
                    break;
            }
            chars[i] ^= k;
        }
        return new String(chars);
    }

}
