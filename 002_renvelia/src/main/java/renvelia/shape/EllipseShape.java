/*
 * Models an ellipse inside a BoxShape bounding box; createShape builds it as an Ellipse2D that
 * fills the given width and height. Hit tests go straight to that ellipse. getOrigin searches the
 * diagonal of the bounds for a point inside it and caches that point, and setLocation drops the
 * cache. convertTo and load keep centre offsets in cx and cy and the size as radii in rx and ry,
 * halving on write and doubling on read.
 */
package renvelia.shape;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.Map;

import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;
import renvelia.profile.SettingsNode;
import renvelia.profile.ProfileManager;
import org.jdom.Element;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.xml.AttributeReader;
import lorrodor.common.util.ValueFormatter;

//= an ellipse
public class EllipseShape extends BoxShape
{
//{ constants
    public static final String EMPTY =                   "";
//}

//{ variable
    private Point   cachedLocation;
    /**
     * Centre offsets, read from and written back as cx and cy; nothing else in this class uses
     * them.
     */
    private int     offsetX = 0;
    private int     offsetY = 0;
//}


//{ constructor
    public EllipseShape(Element src, Map context)
    {
        this();
        load(src,context);
    }

    public EllipseShape() {
        this(0,0);
        offsetX = 0;
        offsetY = 0;
    }

    public EllipseShape(double width, double height) {
        super(width,height);
    }

    /**
     * The ellipse is placed at 0,0 and exactly fills a box of the given width and height.
     */
    protected RectangularShape createShape(double width, double height) {
        return new Ellipse2D.Double(0,0,width,height);
    }
//}

//{ hit testing
    //= a point is near only if it lies inside the ellipse
    public boolean isNear(Point2D point, double tolerance) {
        // The tolerance argument plays no part; only points inside the ellipse count.
        return shape.contains(point);
    }

    public boolean intersects(Rectangle2D rect) {
        //= the shape has to contain the whole rect
        return shape.contains(rect);
    }
//}

//{ location
    public void setLocation(double x, double y) {
        super.setLocation(x,y);
        cachedLocation = null;
    }

    public Point getOrigin() {
        boolean dbg = BaseShape.debugMode;
        // The point is computed once and reused until setLocation clears it, and load reaches
        // setLocation too.
        if ( cachedLocation == null) {
            Rectangle bounds = shape.getBounds();

            int x = bounds.x, y = bounds.y;
            // When the top-left corner is outside the ellipse, the search runs along the diagonal.
            // For a 100 by 100 circle at 0,0 the coarse walk tries 0, 5, 10 and 15 and stops at
            // 15. The step back then finds 14 outside and settles on 15,15.
            if ( !shape.contains(x,y) && !dbg) {
                //= walk along the diagonal in steps of 5 until a point inside is found
                while ( x < bounds.width && y < bounds.height && !shape.contains(x,y)) {
                    x+=5; y+=5;
                }
                //= then step back to the first point inside the shape
                while ( x > bounds.x && y > bounds.y) {
                    if ( !shape.contains(x,y)) {
                        x++;
                        y++;
                        break;
                    }
                    x--;
                    y--;
                }
            }
            cachedLocation = new Point(x,y);
        }
        // A copy is returned so callers cannot move the cached point.
        return (Point) cachedLocation.clone();
    }
//}

//{ style
    public SettingsNode getStyleSource() {
        return ProfileManager.getSection(decode(""));
    }

    public XmlElement convertTo(XmlElement xml) {
        //= call super's method first
        super.convertTo(xml);
        XmlUtil.setElementAttribute(xml,"cx",
            ValueFormatter.formatDouble(offsetX));
        XmlUtil.setElementAttribute(xml,"cy",
            ValueFormatter.formatDouble(offsetY));
        // Radii are half the current size, so a width of 25 gives an rx of 12.5.
        XmlUtil.setElementAttribute(xml,"rx",
            ValueFormatter.formatDouble(getWidth2()/2.0));
        XmlUtil.setElementAttribute(xml,"ry",
            ValueFormatter.formatDouble(getHeight2()/2.0));
        return xml;
    }

    public void load(Element data, Map context) {
        super.load(data,context);

        // Offsets default to 0 when absent. The radii below are doubled and truncated to int
        // before setLocation, so an rx of 12.3 gives 24.6 and then 24.
        offsetX = AttributeReader.getIntAttribute(data,"cx",0);
        offsetY = AttributeReader.getIntAttribute(data,"cy",0);
        //= the stored values are radii
        setLocation(
            (int) (AttributeReader.getDoubleAttribute(data,"rx",0.0)*2.0),
            (int) (AttributeReader.getDoubleAttribute(data,"ry",0.0)*2.0));
    }
//}

//{ helper
    public String getDisplayName() {
        return Localizer.getInstance().getString(decode(""));
    }

    //= XOR-decodes a string constant
    private static String decode(String s) {
        // Each character is XORed with one of five keys picked by its index modulo 5, so index 7
        // uses the third key; applying it twice restores the input.
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars);
    }
//}
}
