/*
 * Reuses PolygonShape's point storage, editing and persistence but draws an open path: paintStroke
 * connects the points in order without the edge from the last point back to the first. convertTo
 * adds a polyline type attribute after everything the polygon writes. Filling and hit testing are
 * inherited, so isNear still tests the closed polygon's interior.
 */
package renvelia.shape;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;

public class PolylineShape extends PolygonShape {
    public PolylineShape() {
        // Null makes the base constructor start from an empty polygon.
        super(null);
    }

    public PolylineShape(Polygon polygon) {
        super(polygon);
    }

    public void paintStroke(Graphics2D g2) {
        // Read through getPolygon so the stroke follows the current points after edits and
        // resizes; drawPolyline leaves out the closing edge that drawPolygon adds.
        Polygon polygon = this.getPolygon();

        // Turn on antialiasing, remember current hint for later
        Object oldHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Paint
        g2.drawPolyline(polygon.xpoints, polygon.ypoints, polygon.npoints);

        // Restore previous hint
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
    }

    /** Written as a line of type polyline, the type the viewlet reader looks for. */
    public XmlElement convertTo(XmlElement element) {
        // The points attribute written by PolygonShape is kept, and the type is added afterwards.
        super.convertTo(element);
        XmlUtil.setElementAttribute(element, "type", "polyline");
        return element;
    }

    public java.lang.String getLocalizedName() {
        // The display name is looked up through the shared Localizer with the key decode27
        // returns.
        return lorrodor.common.i18n.Localizer.getInstance().getString(decode27(""));
    }

    /**
     * Each character is XORed with one of five constants chosen by its index modulo 5, so applying
     * it twice gives back the input.
     */
    private static String decode27(String original) {
        char[] chars = original.toCharArray();
        for (int i = 0, n = chars.length; i < n; i++) {
            char k;
            switch (i % 5) {
                case 0 :
                    k = 0x2c;
                    break;
                case 1 :
                    k = 0x49;
                    break;
                case 2 :
                    k = 0x02;
                    break;
                case 3 :
                    k = 0x4d;
                    break;
                default :
                    k = 0x1d;
                    break;
            }
            chars[i] ^= k;
        }
        return new String(chars);
    }
}
