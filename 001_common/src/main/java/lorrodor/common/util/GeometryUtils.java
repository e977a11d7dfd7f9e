/*
 * Static 2D helpers for AWT geometry: a signed angle between vectors, rotation about the origin,
 * an affine transform that maps one rectangle onto another, and the scale and offset that fit or
 * center one Dimension in another.
 */
package lorrodor.common.util;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Misc Geometry functions
 */
public class GeometryUtils {

    public static boolean isIdentityOrNull(AffineTransform t){
        return t == null || t.isIdentity();
    }

    /**
    * Gets the rotation angle (radians) between unit vectors
    */
    public static double angleBetween(Point2D unitVector1, Point2D unitVector2){
        // The dot product is divided by both magnitudes, so non-unit vectors work too; a zero
        // vector gives NaN.
        double mag1 = Math.sqrt(unitVector1.getX()*unitVector1.getX() + unitVector1.getY()*unitVector1.getY());
        double mag2 = Math.sqrt(unitVector2.getX()*unitVector2.getX() + unitVector2.getY()*unitVector2.getY());
        double angle = Math.acos(((unitVector1.getX()*unitVector2.getX()+unitVector1.getY()*unitVector2.getY()))/mag1/mag2);

        // Find counterclockwise angle from vector1 to vector2
        double CCWangle = -unitVector2.getX()*unitVector1.getY()+unitVector2.getY()*unitVector1.getX();
        if (CCWangle < 0.0)
            angle = -angle;

        // The sign of the cross product sets the angle's sign: (1,0) to (0,1) gives a cross of 1
        // and +π/2, and the reverse order gives -π/2.
        return(angle);
    }

    /**
    * Gets the angle taking the point as origin
    */
    public static double angleBetweenAt(Point2D unitVector1, Point2D unitVector2, Point2D origin){
        // A null origin means (0,0); both points are shifted by the origin before the angle is
        // taken.
        if (origin == null){
            origin = new Point2D.Double(0.0,0.0);
        }
        Point2D translated1 = new Point2D.Double(unitVector1.getX()-origin.getX(), unitVector1.getY()-origin.getY());
        Point2D translated2 = new Point2D.Double(unitVector2.getX()-origin.getX(), unitVector2.getY()-origin.getY());
        return angleBetween(translated1, translated2);
    }
    
    /*
     * Rotates a point around the origin
     */
    public static Point2D rotatePoint(double x, double y, double angle){
        return rotatePoint(new Point2D.Double(x, y), angle);
    }
    /*
     * Rotates a points around the origin
     */
    public static Point2D rotatePoint(Point2D point, double angle){
        // clone keeps the point's class, so a Point2D.Float stays one; an angle of zero returns
        // that copy untouched.
        Point2D result = (Point2D)point.clone();
        if (angle != 0){
            AffineTransform trans = AffineTransform.getRotateInstance(angle);
            trans.transform(point, result);
        }
        return result;
    }
    
    /**
    * Creates a transform which maps a source rectangle to a 
    * destination rectangle.
    */
    public static AffineTransform createFitTransform(Rectangle2D source, Rectangle2D dest, boolean flipX, boolean flipY){
        AffineTransform result = new AffineTransform();

        double scaleX = dest.getWidth()/source.getWidth();
        double scaleY = dest.getHeight()/source.getHeight();

        if (flipX) scaleX = -scaleX;
        if (flipY) scaleY = -scaleY;

        double originX = source.getX()+source.getWidth()/2;
        double originY = source.getY()+source.getHeight()/2;

        // NOTE: transforms are applied in reverse order
        result.translate(dest.getX()+dest.getWidth()/2, dest.getY()+dest.getHeight()/2);
        // Example: source (0,0,10,10) to dest (100,100,20,40) gives scales 2 and 4; corner (0,0)
        // shifts to (-5,-5), scales to (-10,-20), then lands on (100,100), dest's corner. A flip
        // negates a scale, mirroring about the centers.
        result.scale(scaleX, scaleY);
        result.translate(-originX, -originY);

        return result;
    }
    


    /**
    * Gets the scale factor for which dim1 fits within dim2.
    */
    public static double getScaleToFit(Dimension dim1, Dimension dim2){
        // Compares aspect ratios: 100x200 into 300x300 has 0.5 < 1, so height limits the fit and
        // 300/200 gives 1.5, a 150x300 result.
        if (dim1.getWidth() / dim1.getHeight() < dim2.getWidth() / dim2.getHeight()) {
            return dim2.getHeight() / dim1.getHeight();
        } else {
            return dim2.getWidth() / dim1.getWidth();
        }
    }

    public static Point getCenteringOffset(Dimension inner, Dimension outer){
        double dx = (outer.getWidth()-inner.getWidth())*0.5;
        double dy = (outer.getHeight()-inner.getHeight())*0.5;
        // The cast truncates toward zero; inner 100x50 in outer 300x101 gives (100,25), and an
        // inner larger than outer gives negative values.
        return new Point((int)dx, (int)dy);
    }
}
