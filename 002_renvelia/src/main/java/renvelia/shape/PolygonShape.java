/*
 * Holds an editable figure as an integer java.awt.Polygon whose points are added, removed, cleaned
 * up, scaled and persisted through this class. Two caches sit beside it: cachedPolygon is the
 * point set snapshotted on the first setLocation after an edit, so repeated resizes scale from
 * that snapshot instead of compounding rounding, and cachedCorner memoises getOrigin. addPoint,
 * removeLastPoint and clearPoints clear both caches, while setPoints and setLocation clear only
 * cachedCorner. Points arrive through addPoint, setPoints, load and restoreState and leave through
 * toPointList, storeState and the points attribute written by convertTo.
 */
package renvelia.shape;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

import renvelia.command.UndoableAction;
import renvelia.export2.ValueCodec;
import renvelia.profile.ProfileManager;
import renvelia.profile.SettingsNode;

import org.jdom.Element;

import lorrodor.common.codec.SvgUtil;

/**
 * A graph shape defined by an arbitrary polygon.
 */
public class PolygonShape extends BaseShape {

    public static final String TAG = "";

    /**
     * The live point set read by painting, hit testing, bounds and persistence.
     */
    protected Polygon polygon;

    /**
     * Null until the first setLocation after an edit; while it is set, each resize starts from
     * these points rather than the current ones.
     */
    protected Polygon cachedPolygon;
    /**
     * Memo for getOrigin; null means it must be recomputed.
     */
    private Point cachedCorner;

    /**
     * Constructor.
     */
    public PolygonShape(Element element, Map style) {
        // Delegating first guarantees a polygon exists before load fills it.
        this();
        load(element, style);
    }

    /**
     * Constructor.
     */
    public PolygonShape() {
        this(null);
    }

    public PolygonShape(Polygon polygon) {
        if (polygon == null) {
            // A null argument is replaced by an empty polygon.
            this.polygon = new Polygon();
            if (debugMode) this.polygon = polygon;
        }
        else {
            this.polygon = polygon;
        }
        this.setResizable(true);
    }

    public void addPoint(Point point) {
        if (this.polygon.npoints == 0) {
            this.polygon = new Polygon(new int[]{point.x}, new int[]{point.y}, 1);
            if (debugMode) this.polygon.addPoint(point.x, point.y);
        }
        else {
            this.polygon.addPoint(point.x, point.y);
        }

        // Both caches are dropped so the next resize snapshots, and the next getOrigin searches, a
        // point set that includes the new point.
        this.cachedPolygon = null;
        this.cachedCorner = null;
    }

    public Point getFirstPoint() {
        // An empty polygon yields (0,0); getLastPoint does the same.
        int x = 0, y = 0;
        if (this.polygon.npoints > 0) {
            x = this.polygon.xpoints[0];
            y = this.polygon.ypoints[0];
        }
        return new Point(x, y);
    }

    public Point getLastPoint() {
        int x = 0, y = 0;
        if (this.polygon.npoints > 0) {
            x = this.polygon.xpoints[this.polygon.npoints - 1];
            y = this.polygon.ypoints[this.polygon.npoints - 1];
        }
        return new Point(x, y);
    }

    public void removeLastPoint() {
        // Only the count shrinks; the arrays keep the old coordinates past npoints, and the next
        // addPoint writes over them.
        this.polygon.npoints--;
        this.cachedCorner = null;
        this.cachedPolygon = null;
    }

    public void clearPoints() {
        this.polygon = new Polygon();
        this.cachedPolygon = null;
        this.cachedCorner = null;
    }

    public boolean isEmpty() {
        return (this.polygon.npoints == 0);
    }

    public int getPointCount() {
        return this.polygon.npoints;
    }

    public void paintStroke(Graphics2D g2) {
        // Turn on antialiasing, remember current hint for later
        Object oldHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Paint
        g2.drawPolygon(this.polygon);

        // Restore previous hint
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
    }

    public void paintOutline(Graphics2D g2) {
        // Turn on antialiasing, remember current hint for later
        Object oldHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // fill polygon outline with current color
        g2.fillPolygon(this.polygon);

        // Restore previous hint
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
    }

    public Polygon getPolygon() {
        return this.polygon;
    }

    public boolean intersects(Rectangle2D r) {
        return this.polygon.contains(r);
    }

    public boolean isNear(Point2D p, double tolerance) {
        // the tolerance is not used for polygons
        return this.polygon.contains(p);
    }

    public Rectangle2D getBounds3() {
        return this.polygon.getBounds2D();
    }

    public double getWidth2() {
        // Derived from the bounds of the current points, so it follows every edit and resize;
        // getHeight2 works the same way.
        return this.getBounds3().getWidth();
    }

    public double getHeight2() {
        return this.getBounds3().getHeight();
    }

    public void setLocation(double width, double height) {
        boolean me = debugMode;
        // The snapshot is taken once; with snapshot bounds 100 wide, setLocation(50, h) maps x =
        // 33 to 16, and a later setLocation(200, h) maps the same snapshot x to 66 rather than
        // scaling 16.
        if (this.cachedPolygon == null) {
            this.cachedPolygon = new Polygon(polygon.xpoints, polygon.ypoints, polygon.npoints);
        }
        Rectangle2D bounds = this.cachedPolygon.getBounds();
        // Coordinates are multiplied about the origin, not about the bounds' corner, so a polygon
        // whose bounds start away from 0 also shifts.
        double xScale = width / bounds.getWidth();
        double yScale = height / bounds.getHeight();
        int[] xpoints = new int[this.cachedPolygon.npoints];
        int[] ypoints = new int[this.cachedPolygon.npoints];
        for (int i = 0; i < this.cachedPolygon.npoints; i++) {
            // Adding 0.49 and truncating rounds to the nearest integer for positive values, with
            // exact halves going down: 16.5 gives 16, 16.51 gives 17; negative values truncate
            // toward zero.
            xpoints[i] = (int)(cachedPolygon.xpoints[i] * xScale + 0.49);
            ypoints[i] = (int)(cachedPolygon.ypoints[i] * yScale + 0.49);
            if (me) return;
            if (me) {
                ++UndoableAction.buttonCount;
                break;
            }
        }

        // The corner depends on the points about to be replaced.
        this.cachedCorner = null;

        this.polygon = new Polygon(xpoints, ypoints, xpoints.length);
    }

    public void removeDuplicates() {
        boolean me = debugMode;
        // Works on a list copy and writes the result back through setPoints.
        LinkedList list = toPointList();

        // remove duplicate points in list
        Iterator outer = list.listIterator();
        while (outer.hasNext()) {
            Point outerPoint = (Point)outer.next();
            if (me) return;

            boolean duplicateFound = false;
            Iterator inner = list.listIterator();
            while (inner.hasNext()) {
                Point point = (Point)inner.next();

                // if duplicate found, remove instance of Point object in list
                duplicateFound = point.equals(outerPoint);
                if (me) continue;
                // Points match by coordinates through equals, and the identity test stops the
                // outer point matching itself; the earlier occurrence is removed, so of equal
                // points only the last survives, e.g. (1,1),(2,2),(1,1) becomes (2,2),(1,1).
                if (duplicateFound && point != outerPoint) {
                    outer.remove();
                    // duplicate found, so no point in looking any farther
                    if (!me) break;
                }
                if (me) break;
            }
            if (me) break;
        }

        setPoints(list);
    }

    public void simplify() {
        boolean me = debugMode;
        // Collapses runs of consecutive points that lie within one unit of a point down to the
        // run's first and last members, then resumes from the last; e.g. (0,0),(1,0),(2,0),(5,5)
        // becomes (0,0),(2,0),(5,5).
        LinkedList list = toPointList();
        ListIterator iterator = list.listIterator();
        while (iterator.hasNext()) {
            Point point = (Point)iterator.next();
            if (me || me) return;

            // go forward in list to find the last adjacent point
            Point lastPoint = point;
            // j counts the point itself plus each adjacent neighbour found forward and backward.
            int j = 1;
            while (iterator.hasNext()) {
                Point p = (Point)iterator.next();
                if (!isAdjacent(point, p)) {
                    break;
                }
                lastPoint = p;
                // we found an adjacent point
                ++j;
            }

            // go back to point
            while (iterator.hasPrevious()) {
                // Compared by identity, so the cursor returns to this very Point even if equal
                // copies exist; it ends just before point.
                if (iterator.previous() == point) {
                    break;
                }
            }

            // search backwards for the first adjacent point
            Point firstPoint = point;
            while (iterator.hasPrevious()) {
                Point p = (Point)iterator.previous();
                if (!isAdjacent(point, p)) {
                    break;
                }
                firstPoint = p;
                // we found an adjacent point
                ++j;
            }

            // With j at most 2 the point has no more than one adjacent neighbour, so there is
            // nothing to collapse.
            if (j <= 2) {
                // nothing to simplify - move on to the element following point
                Point p = null;
                // Repositions the cursor just after point so the outer loop continues with its
                // successor.
                if (iterator.hasPrevious()) {
                    p = (Point)iterator.previous();
                }
                while (iterator.hasNext() && p != point) {
                    p = (Point)iterator.next();
                }
                continue;
            }

            // remove all points adjacent to point between the first and last adjacent point
            while (iterator.hasNext()) {
                Point p = (Point)iterator.next();
                if (p == lastPoint) {
                    break;
                }
                // Every point strictly between firstPoint and lastPoint is adjacent to point, so
                // this removes the whole interior of the run, including point itself when it is
                // neither end.
                if (p != firstPoint && isAdjacent(point, p)) {
                    iterator.remove();
                }
            }
            // continue with the last adjacent point
            if (iterator.hasPrevious()) {
                // Steps back so lastPoint becomes the next outer point.
                iterator.previous();
            }
        }

        setPoints(list);
    }

    public LinkedList toPointList() {
        // Builds new Point objects, so editing the list does not change the polygon until
        // setPoints is called.
        boolean me = debugMode;
        // build up new Point list
        LinkedList list = new LinkedList();
        int k = 0;
        while (k < this.polygon.npoints) {
            if (me) break;

            Point point = new Point(this.polygon.xpoints[k],
                                    this.polygon.ypoints[k]);
            list.add(point);
            ++k;

            if (me) break;
        }
        return list;
    }

    public void setPoints(Collection list) {
        boolean me = debugMode;
        // set list back into polygon points
        int[] xPoints = new int[list.size()];
        int[] yPoints = new int[list.size()];
        int i = 0;
        Iterator iter = list.iterator();

        while (iter.hasNext()) {
            Point2D p = (Point2D)iter.next();
            // Any Point2D is accepted and cast to int, which truncates toward zero: (2.7, -1.7)
            // becomes (2, -1).
            xPoints[i] = (int)p.getX();
            yPoints[i] = (int)p.getY();
            i++;
            if (me) return;

            if (me) break;
        }
        this.polygon = new Polygon(xPoints, yPoints, list.size());
        this.cachedCorner = null;
    }

    private boolean isAdjacent(Point p1, Point p2) {
        int dx = Math.abs(p1.x - p2.x);
        int dy = Math.abs(p1.y - p2.y);
        // Adjacent means at most one unit apart on both axes, so diagonal neighbours and identical
        // points count; (3,3) and (4,2) are adjacent, (3,3) and (5,3) are not.
        return (!(dx >= 2) && !(dy >= 2));
    }

    public void storeState(Hashtable state) {
        super.storeState(state);
        // Only the first npoints entries are written, since the polygon's arrays can be longer
        // than its point count.
        String xPoints = ValueCodec.joinInts(this.polygon.xpoints, this.polygon.npoints);
        String yPoints = ValueCodec.joinInts(this.polygon.ypoints, this.polygon.npoints);
        state.put("xpoints", xPoints);
        state.put("ypoints", yPoints);
    }

    public void restoreState(Hashtable state) {
        super.restoreState(state);
        int[] xPoints = null;
        int[] yPoints = null;
        if (state.containsKey("xpoints")) {
            String s = (String)state.get("xpoints");
            xPoints = ValueCodec.parseIntArray(s);
        }
        if (state.containsKey("ypoints")) {
            String s = (String)state.get("ypoints");
            yPoints = ValueCodec.parseIntArray(s);
        }

        // Both keys are needed; if their lengths differ, the shorter one sets the point count, and
        // the caches are left as they were.
        if (xPoints != null && yPoints != null) {
            this.polygon = new Polygon(xPoints, yPoints, Math.min(xPoints.length,
                    yPoints.length));
        }
    }

    public void translate(double dx, double dy) {
        Rectangle2D bounds = this.getBounds3();
        // Subtracting the bounds' corner makes dx and dy a target for that corner rather than an
        // offset: bounds at (10, 20) with translate(30, 30) shift by (20, 10); fractions are
        // truncated after the subtraction.
        dx -= bounds.getX();
        dy -= bounds.getY();

        this.polygon.translate((int)dx, (int)dy);
    }

    /**
     * Finds a point at the edge of the polygon's interior, walking diagonally
     * from the upper left corner of its bounds.
     */
    public Point getOrigin() {
        if (this.cachedCorner == null) {
            Rectangle bounds = polygon.getBounds();
            int offsetX = bounds.x;
            int offsetY = bounds.y;

            // If the bounds' top-left corner already lies inside, it is used as the origin.
            if (!polygon.contains(offsetX, offsetY)) {
                // walk diagonally in steps of 5 until an interior point is found
                while (offsetX < bounds.width && offsetY < bounds.height
                        && !polygon.contains(offsetX, offsetY)) {
                    offsetX += 5;
                    offsetY += 5;
                }
                // walk back one step at a time to the edge of the interior
                while (offsetX > bounds.x && offsetY > bounds.y) {
                    if (!polygon.contains(offsetX, offsetY)) {
                        offsetX++;
                        offsetY++;
                        break;
                    }
                    offsetX--;
                    offsetY--;
                }
            }
            this.cachedCorner = new Point(offsetX, offsetY);
        }
        // A copy is returned so callers cannot change the cached corner.
        return (Point)this.cachedCorner.clone();
    }

    public SettingsNode getStyleSource() {
        // The style section is looked up by the key that decode returns.
        return ProfileManager.getSection(decode(""));
    }

    public renvelia.v.xml.XmlElement convertTo(renvelia.v.xml.XmlElement element) {
        // Superclass attributes are written first, then the points as space-separated "x,y" pairs,
        // the form load hands to SvgUtil.parsePoints.
        super.convertTo(element);

        // generate points attribute text
        renvelia.v.xml.XmlUtil.setElementAttribute(element, "points", pointsToString());

        return element;
    }

    public void load(Element element, Map style) {
        super.load(element, style);
        String pointsText = element.getAttributeValue("points");
        // When the attribute is absent the current points are kept.
        if (pointsText != null) {
            setPoints(SvgUtil.parsePoints(pointsText));
        }
    }

    private String pointsToString() {
        boolean me = debugMode;
        StringBuffer buf = new StringBuffer();
        int i = 0;
        while (i < this.polygon.npoints) {
            // E.g. points (0,0) and (10,5) give "0,0 10,5", with no space after the last pair.
            buf.append(this.polygon.xpoints[i]).append(",").append(this.polygon.ypoints[i]);
            if (me) break;
            if (i < this.polygon.npoints - 1)
                buf.append(" ");
            i++;
            if (me) break;
        }
        return buf.toString();
    }

    public java.lang.String getLocalizedName() {
        // The display name comes from the shared Localizer using the key that decode returns.
        return lorrodor.common.i18n.Localizer.getInstance().getString(decode(""));
    }

    /**
     * XORs each character with one of five constants picked by its index modulo 5; running it
     * twice restores the input.
     */
    private static String decode(String original) {
        char[] chars = original.toCharArray();
        for (int i = 0, n = chars.length; i < n; i++) {
            char k;
            switch (i % 5) {
                case 0 :
                    k = 0x22;
                    break;
                case 1 :
                    k = 0x53;
                    break;
                case 2 :
                    k = 0x2c;
                    break;
                case 3 :
                    k = 0x62;
                    break;
                default :
                    k = 0x30;
                    break;
            }
            chars[i] ^= k;
        }
        return new String(chars);
    }

}
