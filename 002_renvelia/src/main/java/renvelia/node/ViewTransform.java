package renvelia.node;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import renvelia.command.UndoableAction;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.util.ValueFormatter;

/**
 Holds the origin translation that is applied to the graphics
 when drawing, along with offset and scale values.
 Only the origin takes part in the graphics and point
 transformations; the scale is written out by serialize().
 */
public class ViewTransform implements Cloneable {
    // absolute translation applied when drawing
    Point2D origin;

    Point2D offset;
    Point2D scale;

    /**
     graphics transform saved by translateGraphics() and
     restored by restoreGraphics()
     */
    AffineTransform savedTransform;

    /**
     constructor
     */
    public ViewTransform() {
        origin = new Point2D.Double();
        offset = new Point2D.Double();
        scale = new Point2D.Double();
        scale.setLocation(1, 1);
        savedTransform = null;
    }

    /**
     copy constructor; copies the origin and offset and
     resets the scale to 1,1
     */
    public ViewTransform(ViewTransform src) {
        int breakI = SceneNode.breakFlag;
        origin = new Point2D.Double(src.origin.getX(), src.origin.getY());
        offset = new Point2D.Double(src.offset.getX(), src.offset.getY());
        scale = new Point2D.Double(src.scale.getX(), src.scale.getY());
        scale.setLocation(1, 1);
        savedTransform = null;
        if (breakI != 0) {
            UndoableAction.buttonCount++;
        }
    }

    /**
     clone() override
     */
    public Object clone() {
        ViewTransform copy = null;

        try {
            copy = (ViewTransform) super.clone();
        } catch (CloneNotSupportedException cnse) {
            QExceptionManager.getInstance().handle(cnse);
        }

        copy.origin = (Point2D) origin.clone();
        copy.offset = (Point2D) offset.clone();
        copy.scale = (Point2D) scale.clone();
        copy.savedTransform = null;
        return copy;
    }

    public void translateGraphics(Graphics2D g2d) {
        if (!isOriginZero()) {
            savedTransform = g2d.getTransform();
            g2d.translate(origin.getX(), origin.getY());
        }
    }

    public void restoreGraphics(Graphics2D g2d) {
        if (!isOriginZero()) {
            g2d.setTransform(savedTransform);
        }
    }

    // ---------- miscellaneous

    /**
     sets the origin to match the given model's
     */
    public void setOriginFrom(ViewTransform src) {
        setOrigin(src.getOrigin());
    }

    /**
     returns true if the origin (absolute translation) is 0,0
     */
    public boolean isOriginZero() {
        if (origin.getX() == 0 && origin.getY() == 0) {
            return true;
        }
        return false;
    }

    /**
     returns true if the origin (absolute translation) is nonzero
     */
    public boolean hasOrigin() {
        if (origin.getX() != 0 || origin.getY() != 0) {
            return true;
        }
        return false;
    }

    public boolean hasOffset() {
        if (offset.getX() != 0 || offset.getY() != 0) {
            return true;
        }
        return false;
    }

    public boolean hasScale() {
        if (scale.getX() != 1 || scale.getY() != 1) {
            return true;
        }
        return false;
    }

    public void translate(double dx, double dy) {
        origin.setLocation(origin.getX() + dx, origin.getY() + dy);
    }

    public void translate(Point2D dspos) {
        translate(dspos.getX(), dspos.getY());
    }

    public void setOrigin(Point2D src_pt) {
        setOrigin(src_pt.getX(), src_pt.getY());
    }

    public void setOrigin(double x, double y) {
        origin.setLocation(x, y);
    }

    public Point2D getOrigin() {
        return origin;
    }

    /**
     creates an AffineTransform that can be used by the
     Graphics2D object to do the translation
     */
    public AffineTransform toAffineTransform() {
        AffineTransform result = new AffineTransform();
        result.translate(origin.getX(), origin.getY());
        return result;
    }

    /**
     transforms a "display" point into an "absolute" point
     */
    public Point2D inverseTransformPoint(Point2D dspt, Point2D abspt)
            throws NoninvertibleTransformException {
        return toAffineTransform().inverseTransform(dspt, abspt);
    }

    /**
     transforms an "absolute" point into a "display" point
     */
    public Point2D transformPoint(Point2D abspt, Point2D dspt)
            throws NoninvertibleTransformException {
        return toAffineTransform().transform(abspt, dspt);
    }

    public void resetOrigin() {
        origin.setLocation(0, 0);
    }

    public String toString() {
        return serialize();
    }

    /**
     parses the origin out of a serialized string
     */
    public void parse(String str) {
        try {
            String prefix = "translate";

            if (str.startsWith(prefix)) {
                int pt1 = str.indexOf('(');
                pt1 += 1;
                int pt2 = str.indexOf(',', pt1);
                String sub = str.substring(pt1, pt2);
                double origin_x = Double.parseDouble(sub);
                pt1 = pt2 + 1;
                pt2 = str.indexOf(')', pt1);
                sub = str.substring(pt1, pt2);
                double origin_y = Double.parseDouble(sub);
                setOrigin(origin_x, origin_y);
            }
        } catch (NumberFormatException conde) {
            // malformed numbers leave the origin unchanged
        }
    }

    public String serialize() {
        StringBuffer strbuf = new StringBuffer();

        if (origin.getX() != 0 || origin.getY() != 0) {
            strbuf.append("translate(" + ValueFormatter.formatDouble(origin.getX())
                    + "," + ValueFormatter.formatDouble(origin.getY()) + ")");
        }

        if (scale.getX() != 1 || scale.getY() != 1) {
            strbuf.append(" scale(" + ValueFormatter.formatDouble(scale.getX()));

            if (scale.getX() != scale.getY()) {
                strbuf.append("," + ValueFormatter.formatDouble(scale.getY()));
            }

            strbuf.append(")");
        }

        return strbuf.toString();
    }

    private static String decodeString(String str){
        char[] array = str.toCharArray();
        for (int i = 0; i < array.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 0x4E;
                    break;
                }
                case 1: {
                    key = 0x55;
                    break;
                }
                case 2: {
                    key = 0x1B;
                    break;
                }
                case 3: {
                    key = 0x31;
                    break;
                }
                default: {
                    key = 0x0A;
                    break;
                }
            }
            array[i] = (char) (array[i] ^ key);
        }
        return new String(array);
    }
}
