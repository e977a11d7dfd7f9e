/*
 * Moves an image along a path from a start point to an end point, either straight or as a cubic
 * Hermite curve, and swaps from a source image to a target image part way through. updateAll
 * derives the path's duration from its length and the scene's volume, and marks the image
 * comparison stale. updateBounds is then called with a time span: it picks the active image and
 * anchor offset, interpolates the position through interpolateAt, and grows a repaint rectangle
 * that paint and collectHits rely on. intersectWithPath projects a point onto the path and stores
 * the result as the swap fraction in scale. State round-trips through storeState/restoreState
 * hashtables and through toXml/fromXml.
 */
package renvelia.edit.link;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import renvelia.command.UndoableAction;
import renvelia.draw.Span;
import renvelia.export2.Drawable;
import renvelia.export2.Scene;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.TreeNode;
import renvelia.export2.ValueCodec;
import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.profile.SettingsNode;
import renvelia.toolbar.CommandToolBar;
import renvelia.toolbar.ContextPopupMenu;
import renvelia.toolbar.MainMenu;
import renvelia.toolbar.ShapeOptionsPanel;
import renvelia.ui.IndentLog;

import org.jdom.Element;

import lorrodor.common.resource.ImageResource;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.xml.AttributeReader;
import lorrodor.common.util.ValueFormatter;

/**
 * Each end of the path is held in two parts: a point in scene coordinates, and an offset inside
 * the image that should sit on that point. The image's top-left corner is therefore the path
 * position minus the active offset.
 */
public class PathMover extends TreeNode implements Drawable {
    public static final String EMPTY_KEY = "";
    public static final String KEY_SOURCE = "";
    public static final String KEY_TARGET = "";
    public static final String KEY_DURATION = "";
    public static final String KEY_EXTRA = "";
    private boolean curved;
    private boolean closed;
    private Point startPoint;
    private Point startOffset;
    private ImageResource source;
    private Point endPoint;
    private Point endOffset;
    private ImageResource target;
    private int startTime;

    /**
     * Start of the span most recently passed to updateBounds.
     */
    private int lastTime;

    /**
     * Set only by updateAll. When it is zero or less, interpolateAt keeps the image at startPoint.
     */
    private int duration;
    /**
     * Fraction of duration after which updateBounds shows the target instead of the source. At 1
     * the swap happens only at the end of the path.
     */
    private float scale;
    private boolean visible;
    /**
     * Top-left corner where paint draws the active frame; recomputed on each updateBounds.
     */
    private Point offset;
    /**
     * Refers to the same Point object as startOffset or endOffset rather than holding a copy, so
     * later edits to that offset show through here.
     */
    private Point activeOffset;
    private ImageResource activeFrame;
    /**
     * Scratch rectangle reused by updateBounds so no Rectangle is allocated per frame.
     */
    private Rectangle bounds;
    /**
     * Cached result of imagesDiffer. It is recomputed only when stale is set, which updateAll
     * does.
     */
    private boolean changed;
    private boolean stale;

    public PathMover(Element element, Map map) {
        // The no-argument constructor runs first so that fromXml writes into allocated points and
        // overrides the defaults.
        this();
        fromXml(element, map);
    }

    public PathMover() {
        // The points are allocated once and then changed in place by the setters; only clone
        // replaces them.
        curved = true;
        visible = true;
        scale = 1f;
        startPoint = new Point();
        startOffset = new Point();
        endPoint = new Point();
        endOffset = new Point();
        offset = new Point();
        bounds = new Rectangle();
    }

    /**
     * Reloads the curved and closed flags from this class's settings section after the base
     * update. An attribute that is absent leaves the field unchanged, and the cast expects each
     * value to be a Boolean.
     */
    public void onUpdate() {
        super.onUpdate();
        SettingsNode settingsNode = getAdapter();
        if(settingsNode != null) {
            NodeAttribute nodeAttribute = settingsNode.findAttribute(decodeString(""));
            if(nodeAttribute != null) {
                curved = ((Boolean)nodeAttribute.getValue()).booleanValue();
            }
            nodeAttribute = settingsNode.findAttribute(decodeString(""));
            if(nodeAttribute != null) {
                closed = ((Boolean)nodeAttribute.getValue()).booleanValue();
            }
        }
    }

    public void validateTree() {
        boolean flag = Segment.alternateFlow;
        // Writes one indented log group tagged with the hex identity hash, listing the path state
        // field by field. The active frame is shown by its identity hash, or by a fixed text when
        // there is none.
        IndentLog.openGroup((new StringBuffer()).append(decodeString("")).append(Integer.toHexString(hashCode())).toString());
        super.validateTree();
        IndentLog.printLine((new StringBuffer()).append(decodeString("")).append(curved).append(decodeString("")).toString());
        IndentLog.printLine((new StringBuffer()).append(decodeString("")).append(startPoint.x).append(" ").append(startPoint.y).append(decodeString("")).toString());
        IndentLog.printLine((new StringBuffer()).append(decodeString("")).append(startOffset.x).append(" ").append(startOffset.y).append(decodeString("")).toString());
        IndentLog.printLine((new StringBuffer()).append(decodeString("")).append(endPoint.x).append(" ").append(endPoint.y).append(decodeString("")).toString());
        IndentLog.printLine((new StringBuffer()).append(decodeString("")).append(endOffset.x).append(" ").append(endOffset.y).append(decodeString("")).toString());
        IndentLog.printLine((new StringBuffer()).append(decodeString("")).append(startTime).append(decodeString("")).toString());
        IndentLog.printLine((new StringBuffer()).append(decodeString("")).append(scale).append(decodeString("")).toString());
        IndentLog.printLine((new StringBuffer()).append(decodeString("")).append(startTime + duration).append(decodeString("")).toString());
        IndentLog.printLine((new StringBuffer()).append(decodeString("")).append(source.getName()).append("").toString());
        IndentLog.printLine((new StringBuffer()).append(decodeString("")).append(target.getName()).append("").toString());
        IndentLog.printLine((new StringBuffer()).append(decodeString("")).append(offset.x).append(" ").append(offset.y).append(" ").append(activeFrame != null ? Integer.toHexString(activeFrame.hashCode()) : decodeString("")).append(decodeString("")).toString());
        IndentLog.closeGroup();
        // Bumps the shared UndoableAction.buttonCount counter when Segment.alternateFlow is set.
        // toXml reads that counter.
        if(flag)
            UndoableAction.buttonCount++;
    }

    public Object clone() {
        // Each mutable Point is replaced by a copy so that editing the clone cannot move the
        // original. The ImageResource references are not copied here.
        PathMover pathMover = (PathMover)super.clone();
        pathMover.startPoint = (Point)startPoint.clone();
        pathMover.startOffset = (Point)startOffset.clone();
        pathMover.endPoint = (Point)endPoint.clone();
        pathMover.endOffset = (Point)endOffset.clone();
        pathMover.offset = (Point)offset.clone();
        if(activeOffset != null) {
            // The copy is a separate object. Until a setter or updateBounds sets activeOffset
            // again, it no longer refers to the clone's own startOffset or endOffset.
            pathMover.activeOffset = (Point)activeOffset.clone();
            if(Segment.alternateFlow)
                pathMover.activeOffset = null;
        } else {
            pathMover.activeOffset = null;
        }
        pathMover.bounds = (Rectangle)bounds.clone();
        return pathMover;
    }

    public boolean isCurved() {
        return curved;
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setStartPoint(int x, int y) {
        startPoint.x = x;
        startPoint.y = y;
    }

    /**
     * The int casts truncate toward zero: x 3.7 becomes 3 and x -3.7 becomes -3.
     */
    public void setStartPoint(Point2D point) {
        startPoint.x = (int)point.getX();
        startPoint.y = (int)point.getY();
    }

    public void setStartOffset(Point2D point)
    {
        setStartOffset((int)point.getX(), (int)point.getY());
    }

    public void setStartOffset(int x, int y) {
        startOffset.x = x;
        startOffset.y = y;
        // A new start offset also becomes the anchor that is in use, so the image is placed by
        // this offset before the next updateBounds.
        activeOffset = startOffset;
    }

    public Point getStartOffset() {
        // Returns a copy so callers cannot move the stored offset. The other point getters do the
        // same.
        return new Point(startOffset.x, startOffset.y);
    }

    public Point getEndOffset() {
        return new Point(endOffset.x, endOffset.y);
    }

    public Point getStartPoint() {
        return new Point(startPoint.x, startPoint.y);
    }

    /**
     * Position at the moment the image swaps. For example, with duration 100 and scale 0.4 it
     * interpolates at time 40.
     */
    public Point getCurrentPoint() {
        Point point = new Point();
        interpolateAt(point, getScaledDuration());
        return point;
    }

    /**
     * Limits both end points to 0..clampWidth-1 and 0..clampHeight-1; the offsets are not touched.
     * With clampWidth 0, a negative x is first set to 0 and then to -1.
     */
    public void clampToBounds(int clampWidth, int clampHeight) {
        if(startPoint.x < 0)
            startPoint.x = 0;
        if(startPoint.y < 0)
            startPoint.y = 0;
        if(startPoint.x >= clampWidth)
            startPoint.x = clampWidth - 1;
        if(startPoint.y >= clampHeight)
            startPoint.y = clampHeight - 1;
        if(endPoint.x < 0)
            endPoint.x = 0;
        if(endPoint.y < 0)
            endPoint.y = 0;
        if(endPoint.x >= clampWidth)
            endPoint.x = clampWidth - 1;
        if(endPoint.y >= clampHeight)
            endPoint.y = clampHeight - 1;
    }

    /**
     * Copies the other mover's start side (image, point and anchor offset) onto this start.
     * Through setSource the active frame becomes the new source.
     */
    public void copyStartFrom(PathMover pathMover) {
        setSource(pathMover.source);
        startPoint.x = pathMover.startPoint.x;
        startPoint.y = pathMover.startPoint.y;
        startOffset.x = pathMover.startOffset.x;
        startOffset.y = pathMover.startOffset.y;
        activeOffset = startOffset;
    }

    /**
     * Uses the other mover's start side (its source, startPoint and startOffset) as this mover's
     * end. Afterwards this mover is reset to show its own source at its own start offset.
     */
    public void copyEndFrom(PathMover pathMover) {
        setTarget(pathMover.source);
        endPoint.x = pathMover.startPoint.x;
        endPoint.y = pathMover.startPoint.y;
        endOffset.x = pathMover.startOffset.x;
        endOffset.y = pathMover.startOffset.y;
        activeFrame = source;
        activeOffset = startOffset;
    }

    /**
     * Uses the other mover's end side (target, endPoint and endOffset) as this mover's start.
     */
    public void copyTargetStartFrom(PathMover pathMover) {
        setSource(pathMover.target);
        startPoint.x = pathMover.endPoint.x;
        startPoint.y = pathMover.endPoint.y;
        startOffset.x = pathMover.endOffset.x;
        startOffset.y = pathMover.endOffset.y;
        activeOffset = startOffset;
    }

    /**
     * Copies the other mover's end side onto this end, then resets this mover to show its own
     * source at its own start offset.
     */
    public void copyTargetEndFrom(PathMover pathMover) {
        setTarget(pathMover.target);
        endPoint.x = pathMover.endPoint.x;
        endPoint.y = pathMover.endPoint.y;
        endOffset.x = pathMover.endOffset.x;
        endOffset.y = pathMover.endOffset.y;
        activeFrame = source;
        activeOffset = startOffset;
    }

    public void setSource(ImageResource source) {
        this.source = source;
        // Setting the source also makes it the image that is drawn, even before any updateBounds
        // call.
        activeFrame = source;
    }

    public ImageResource getSource() {
        return source;
    }

    public Point getEndPoint() {
        return new Point(endPoint.x, endPoint.y);
    }

    public ImageResource getTarget() {
        return target;
    }

    public void setEndPoint(int x, int y) {
        endPoint.x = x;
        endPoint.y = y;
    }

    public void setEndPoint(Point2D point) {
        endPoint.x = (int)point.getX();
        endPoint.y = (int)point.getY();
    }

    public void setEndOffset(Point2D point) {
        setEndOffset((int)point.getX(), (int)point.getY());
    }

    public void setEndOffset(int x, int y) {
        endOffset.x = x;
        endOffset.y = y;
    }

    public void setTarget(ImageResource target) {
        // Unlike setSource, this leaves the active frame alone; updateBounds switches to the
        // target once the swap time passes.
        this.target = target;
    }

    public int getStartTime() {
        return startTime;
    }

    public float getScale() {
        return scale;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean hasChanged() {
        // Computed lazily: the pixel comparison runs at most once after each updateAll, and later
        // calls return the cached value.
        if(stale) {
            stale = false;
            changed = imagesDiffer();
        }
        return changed;
    }

    /**
     * Reports whether source and target look different. The same object, or an image that cannot
     * be loaded, counts as no difference, and differing sizes count as a difference without any
     * pixel being read. Otherwise ARGB values are compared row by row, stopping at the first
     * mismatch, which costs up to width × height reads.
     */
    private boolean imagesDiffer() {
        boolean flag = Segment.alternateFlow;
        if(source == target)
            return false;
        BufferedImage sourceImage = source.getResourceImage();
        BufferedImage targetImage = target.getResourceImage();
        if(sourceImage == null || targetImage == null)
            return false;
        if(sourceImage.getWidth() != targetImage.getWidth() || sourceImage.getHeight() != targetImage.getHeight()) {
            return true;
        }
        for(int row = 0; row < sourceImage.getHeight(); row++) {
            // When Segment.alternateFlow is set, the scan ends on the first row and reports no
            // difference.
            if(flag)
                return false;
            for(int column = 0; column < sourceImage.getWidth(); column++) {
                if(sourceImage.getRGB(column, row) != targetImage.getRGB(column, row))
                    return true;
            }
        }
        return false;
    }

    public void updateAll() {
        // The root node is cast to Scene, so this expects the mover to be attached under a Scene.
        float volume = ((Scene)getRoot()).getVolume();
        int dx = endPoint.x - startPoint.x;
        int dy = endPoint.y - startPoint.y;
        // The length is truncated before the float division. For example, dx 30 and dy 40 give 50,
        // and a volume of 2 gives duration 25. A zero volume yields Infinity, which the int cast
        // turns into Integer.MAX_VALUE, or NaN, which becomes 0, when the length is also zero.
        duration = (int)((int)Math.sqrt(dx * dx + dy * dy) / volume);
        stale = true;
    }

    /**
     * Projects a point onto the straight line through the end points along whichever axis the path
     * spans more, then stores the matching fraction in scale and returns the swap position. Past
     * either end it returns the internal startPoint or endPoint object itself, not a copy, and
     * leaves scale unchanged.
     */
    public Point2D intersectWithPath(Point2D point) {
        double x = point.getX();
        double y = point.getY();
        if(Math.abs(endPoint.getX() - startPoint.getX()) > Math.abs(endPoint.getY() - startPoint.getY())) {
            if(endPoint.getX() > startPoint.getX()) {
                if(x > endPoint.getX())
                    return endPoint;
                if(x < startPoint.getX())
                    return startPoint;
            } else {
                if(x < endPoint.getX())
                    return endPoint;
                if(x > startPoint.getX())
                    return startPoint;
            }
            // Example for a wider-than-tall path from (0,0) to (100,50) and point x 40: slope 0.5,
            // intercept 0, y 20, scale |0-20|/50 = 0.4.
            double slope = (endPoint.getY() - startPoint.getY()) / (endPoint.getX() - startPoint.getX());
            double intercept = endPoint.getY() - endPoint.getX() * slope;
            y = slope * point.getX() + intercept;
            setScale((float)Math.abs((startPoint.getY() - y) / (endPoint.getY() - startPoint.getY())));
            // When Segment.alternateFlow is set, the code continues into the y-based projection
            // below instead of returning.
            if(!Segment.alternateFlow)
                return getCurrentPoint();
        }
        if(endPoint.getY() > startPoint.getY()) {
            if(y > endPoint.getY())
                return endPoint;
            if(y < startPoint.getY())
                return startPoint;
        } else {
            if(y < endPoint.getY())
                return endPoint;
            if(y > startPoint.getY())
                return startPoint;
        }
        // Example for a taller-than-wide path from (0,0) to (50,100) and point y 40: slope 2,
        // intercept 0, x 20, scale 20/50 = 0.4.
        double slope = (endPoint.getY() - startPoint.getY()) / (endPoint.getX() - startPoint.getX());
        double intercept = endPoint.getY() - endPoint.getX() * slope;
        x = (point.getY() - intercept) / slope;
        setScale((float)Math.abs((startPoint.getX() - x) / (endPoint.getX() - startPoint.getX())));
        return getCurrentPoint();
    }

    /**
     * The time is measured from startTime and may be negative, which updateBounds passes before
     * the start. When the Point2D is an AWT Point, setLocation rounds the double result to the
     * nearest integer.
     */
    public void interpolateAt(Point2D point, double time) {
        boolean flag = Segment.alternateFlow;
        if(duration > 0) {
            // The last tick snaps exactly to endPoint, so rounding in the curve or line cannot
            // leave the image one pixel short.
            if(time == (double)duration - 1.0D) {
                point.setLocation(endPoint);
                // When Segment.alternateFlow is set, none of these returns is taken. Control then
                // reaches the last line, and the point ends at startPoint.
                if(!flag)
                    return;
            }
            if(curved) {
                interpolateCurved(point, time);
                if(!flag)
                    return;
            }
            placeOnSegment(point, time);
            if(!flag)
                return;
        }
        point.setLocation(startPoint.x, startPoint.y);
    }

    private final void placeOnSegment(Point2D point, double time) {
        lerp(point, startPoint, endPoint, time, duration);
    }

    /**
     * Straight-line interpolation, which extrapolates when time is outside 0..total. For example,
     * from (0,0) to (100,50) at time 25 of 100 it gives (25, 12.5). A total of 0 gives NaN;
     * interpolateAt avoids that by checking duration first.
     */
    public static void lerp(Point2D point, Point from, Point to, double time, double total) {
        point.setLocation((double)from.x + (double)(to.x - from.x) * (time / total), (double)from.y + (double)(to.y - from.y) * (time / total));
    }

    public final void interpolateCurved(Point2D point, double time) {
        interpolateHermite(point, startPoint, endPoint, time, duration);
    }

    /**
     * Cubic Hermite curve from from (t 0) to to (t 1). Each tangent is one third of the chord
     * length and is aligned with an axis according to the direction of travel. Example from (0,0)
     * to (30,40): tangent length 50/3, start tangent (0, 16.7) and end tangent (16.7, 0), so at t
     * 0.5 the point is about (12.9, 22.1) rather than the chord midpoint (15, 20).
     */
    public static void interpolateHermite(Point2D point, Point from, Point to, double time, double total) {
        boolean flag = Segment.alternateFlow;
        double t = time / total;
        double t2 = t * t;
        double t3 = t * t2;
        int dx = to.x - from.x;
        int dy = to.y - from.y;
        double tangentLength = Math.sqrt(dx * dx + dy * dy) / 3D;
        double startTangentX;
        double startTangentY;
        double endTangentX;
        double endTangentY;
        // tangent directions depend on which way the path runs
        tangents: {
            // Moving right: downward travel leaves vertically and arrives horizontally, level
            // travel bows with opposite vertical tangents, and upward travel leaves horizontally
            // and arrives vertically.
            if(from.x < to.x) {
                if(from.y < to.y) {
                    startTangentX = 0.0D;
                    startTangentY = tangentLength;
                    endTangentX = tangentLength;
                    endTangentY = 0.0D;
                    // When Segment.alternateFlow is clear, each case leaves the block after
                    // assigning. When it is set, the assignments fall through, and the last group
                    // below is what remains.
                    if(!flag)
                        break tangents;
                }
                if(from.y == to.y) {
                    startTangentX = 0.0D;
                    startTangentY = tangentLength;
                    endTangentX = 0.0D;
                    endTangentY = -tangentLength;
                    if(!flag)
                        break tangents;
                }
                startTangentX = tangentLength;
                startTangentY = 0.0D;
                endTangentX = 0.0D;
                endTangentY = -tangentLength;
                if(!flag)
                    break tangents;
            }
            // Vertical travel uses opposite horizontal tangents so the curve bulges sideways.
            // Identical end points get zero tangents, so the point stays at from.
            if(from.x == to.x) {
                if(from.y < to.y) {
                    startTangentX = tangentLength;
                    startTangentY = 0.0D;
                    endTangentX = -tangentLength;
                    endTangentY = 0.0D;
                    if(!flag)
                        break tangents;
                }
                if(from.y == to.y) {
                    startTangentX = 0.0D;
                    startTangentY = 0.0D;
                    endTangentX = 0.0D;
                    endTangentY = 0.0D;
                    if(!flag)
                        break tangents;
                }
                startTangentX = tangentLength;
                startTangentY = 0.0D;
                endTangentX = -tangentLength;
                endTangentY = 0.0D;
                if(!flag)
                    break tangents;
            }
            // Moving left: the same pattern as moving right, with the horizontal tangent
            // components mirrored.
            if(from.y < to.y) {
                startTangentX = 0.0D;
                startTangentY = tangentLength;
                endTangentX = -tangentLength;
                endTangentY = 0.0D;
                if(!flag)
                    break tangents;
            }
            if(from.y == to.y) {
                startTangentX = 0.0D;
                startTangentY = tangentLength;
                endTangentX = 0.0D;
                endTangentY = -tangentLength;
                if(!flag)
                    break tangents;
            }
            startTangentX = -tangentLength;
            startTangentY = 0.0D;
            endTangentX = 0.0D;
            endTangentY = -tangentLength;
        }
        // Expanded Hermite form (2p0 - 2p1 + m0 + m1)t³ + (3p1 - 3p0 - m1 - 2m0)t² + m0·t + p0. It
        // yields from at t 0 and to at t 1.
        point.setLocation((2 * from.x - 2 * to.x + startTangentX + endTangentX) * t3 + (3 * to.x - 3 * from.x - endTangentX - 2.0D * startTangentX) * t2
                + startTangentX * t + from.x,
                (2 * from.y - 2 * to.y + startTangentY + endTangentY) * t3 + (3 * to.y - 3 * from.y - endTangentY - 2.0D * startTangentY) * t2
                + startTangentY * t + from.y);
    }

    public boolean collectHits(Collection collection, Point2D point) {
        // Half-open hit test against the active frame's image placed at offset. It expects an
        // active frame with a loaded image.
        boolean hit = (double)offset.x <= point.getX() && point.getX() < (double)(offset.x + activeFrame.getResourceImage().getWidth()) && (double)offset.y <= point.getY() && point.getY() < (double)(offset.y + activeFrame.getResourceImage().getHeight());
        if(hit)
            collection.add(this);
        return hit;
    }

    public Rectangle2D getBounds() {
        // Uses the same offset as paint, so the reported bounds match where the image was last
        // drawn.
        return new Rectangle2D.Double(offset.x, offset.y, activeFrame.getResourceWidth(), activeFrame.getResourceHeight());
    }

    public void paint(Graphics graphics) {
        if(visible && activeFrame != null && activeFrame.getResourceImage() != null) {
            Graphics2D graphics2D = (Graphics2D)graphics;
            int x = offset.x;
            int y = offset.y;
            // The translation is undone after drawing so the caller's Graphics transform is left
            // as it was.
            graphics.translate(x, y);
            graphics2D.drawImage(activeFrame.getResourceImage(), null, null);
            graphics.translate(-x, -y);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getBeginTime() {
        return startTime;
    }

    public void setBeginTime(int beginTime) {
        startTime = beginTime;
    }

    public int getPage() {
        // End tick of the whole path (startTime + duration); toXml writes its distance from the
        // begin time as dur.
        return startTime + duration;
    }

    public int getScaledEnd() {
        // Tick at which the image swaps. For example, startTime 10, duration 100 and scale 0.4
        // give 50.
        return startTime + getScaledDuration();
    }

    public int getScaledDuration() {
        // Truncates: a scale of 0.333 with duration 100 gives 33.
        return (int)(scale * (float)duration);
    }

    /**
     * Per-frame update for the time at the start of the span. It does nothing unless the span
     * overlaps 0..getPage(). It chooses the source before the scaled end and the target from then
     * on, falling back to the source when there is no target. The rectangle receives the frame at
     * its old offset and then at its new offset, so it covers both the area to clear and the area
     * to draw.
     */
    public void updateBounds(Rectangle rectangle, Span span) {
        boolean flag = Segment.alternateFlow;
        lastTime = span.getStart();
        if(span.overlaps(0, getPage())) {
            selectFrame: {
                if(lastTime < getScaledEnd()) {
                    activeFrame = source;
                    activeOffset = startOffset;
                    if(!flag)
                        break selectFrame;
                }
                activeFrame = target;
                activeOffset = endOffset;
                if(target == null) {
                    activeFrame = source;
                    activeOffset = startOffset;
                }
            }
            if(activeFrame != null) {
                // A zero-width rectangle is replaced instead of unioned. Rectangle.add would
                // otherwise pull in the empty rectangle's corner.
                if(rectangle.getWidth() == 0.0D) {
                    rectangle.setRect(offset.x, offset.y, activeFrame.getResourceWidth(), activeFrame.getResourceHeight());
                    if(flag) {
                        bounds.setRect(offset.x, offset.y, activeFrame.getResourceWidth(), activeFrame.getResourceHeight());
                        rectangle.add(bounds);
                    }
                } else {
                    bounds.setRect(offset.x, offset.y, activeFrame.getResourceWidth(), activeFrame.getResourceHeight());
                    rectangle.add(bounds);
                }
            }
            // Before the start time the image waits at the start point, anchored by startOffset.
            if(lastTime < startTime) {
                offset.x = startPoint.x - startOffset.x;
                offset.y = startPoint.y - startOffset.y;
                if(flag) {
                    interpolateAt(offset, lastTime - startTime);
                    offset.x -= activeOffset.x;
                    offset.y -= activeOffset.y;
                }
            } else {
                // The anchor offset is subtracted so the chosen point inside the image lies on the
                // path. For example, path position (100,80) with endOffset (10,5) gives a top-left
                // corner of (90,75).
                interpolateAt(offset, lastTime - startTime);
                offset.x -= activeOffset.x;
                offset.y -= activeOffset.y;
            }
            if(activeFrame != null) {
                bounds.setRect(offset.x, offset.y, activeFrame.getResourceWidth(), activeFrame.getResourceHeight());
                rectangle.add(bounds);
            }
        }
    }

    /**
     * Images are stored by name and points as copies encoded by ValueCodec; a missing source or
     * target is simply left out. Duration is not stored; updateAll derives it from the points.
     */
    public void storeState(Hashtable hashtable) {
        super.storeState(hashtable);
        if(source != null)
            hashtable.put("source", source.getName());
        hashtable.put("startOffset", ValueCodec.pointToTable(new Point(startOffset.x, startOffset.y)));
        hashtable.put("start", ValueCodec.pointToTable(new Point(startPoint.x, startPoint.y)));
        if(target != null)
            hashtable.put("target", target.getName());
        hashtable.put("endOffset", ValueCodec.pointToTable(new Point(endOffset.x, endOffset.y)));
        hashtable.put("end", ValueCodec.pointToTable(new Point(endPoint.x, endPoint.y)));
        hashtable.put("scale", new Float(scale));
        hashtable.put("curved", new Boolean(curved));
        hashtable.put("closed", new Boolean(closed));
    }

    public void restoreState(Hashtable hashtable) {
        boolean flag = Segment.alternateFlow;
        // A null table leaves the mover unchanged. Missing keys leave their fields as they were.
        if(hashtable == null)
            return;
        // The locator comes from the table when present, otherwise from the project that owns this
        // node. Without either, the images are not resolved.
        ResourceLocator resourceLocator = (ResourceLocator)hashtable.get(decodeString(""));
        if(resourceLocator == null)
            resourceLocator = ScreenshotProject.projectOf(this);
        super.restoreState(hashtable);
        if(resourceLocator != null) {
            Object sourceId = hashtable.get("source");
            if(sourceId != null)
                if(sourceId instanceof Number) {
                    setSource((ImageResource)resourceLocator.getItem(Integer.toString(((Number)sourceId).intValue())));
                    if(flag)
                        setSource((ImageResource)resourceLocator.getItem((String)sourceId));
                } else {
                    setSource((ImageResource)resourceLocator.getItem((String)sourceId));
                }
            Object targetId = hashtable.get("target");
            if(targetId != null)
                if(targetId instanceof Number) {
                    setTarget((ImageResource)resourceLocator.getItem(Integer.toString(((Number)targetId).intValue())));
                    if(flag)
                        setTarget((ImageResource)resourceLocator.getItem((String)targetId));
                } else {
                    setTarget((ImageResource)resourceLocator.getItem((String)targetId));
                }
        }
        if(hashtable.containsKey("start"))
            startPoint.setLocation(ValueCodec.point2DValue(hashtable, "start"));
        if(hashtable.containsKey("startOffset"))
            startOffset.setLocation(ValueCodec.point2DValue(hashtable, "startOffset"));
        if(hashtable.containsKey("end"))
            endPoint.setLocation(ValueCodec.point2DValue(hashtable, "end"));
        if(hashtable.containsKey("endOffset"))
            endOffset.setLocation(ValueCodec.point2DValue(hashtable, "endOffset"));
        // A scale of the wrong type is ignored, keeping the previous value.
        try {
            if(hashtable.containsKey("scale"))
                scale = ((Number)hashtable.get("scale")).floatValue();
        }
        catch(Exception exception) { }
        // The casts expect Boolean values for curved and closed.
        if(hashtable.containsKey("curved"))
            curved = ((Boolean)hashtable.get("curved")).booleanValue();
        if(hashtable.containsKey("closed"))
            closed = ((Boolean)hashtable.get("closed")).booleanValue();
    }

    public XmlElement toXml(XmlElement xmlElement) {
        boolean flag = Segment.alternateFlow;
        XmlElement result = super.toXml(xmlElement);
        // Times are written as tick × 25 / 1000. For example, begin tick 40 becomes 1.0, and a
        // duration of 100 ticks becomes dur 2.5.
        double begin = ((double)(long)getBeginTime() * 25D) / 1000D;
        double length = ((double)(long)(getPage() - getBeginTime()) * 25D) / 1000D;
        XmlUtil.setElementAttribute(result, "begin", ValueFormatter.formatDouble(begin));
        XmlUtil.setElementAttribute(result, "dur", ValueFormatter.formatDouble(length));
        // Scale is written only below 1, since fromXml defaults a missing scale to 1.
        if(scale < 1.0F)
            XmlUtil.setElementAttribute(result, "scale", ValueFormatter.formatFloat(scale));
        XmlUtil.setElementAttribute(result, "curved", Boolean.toString(curved));
        XmlElement child = new XmlElement("start");
        // The start element always carries the source location, so this expects a source to be
        // set. The end element gets a location only when there is a target.
        AttributeReader.setNamespacedAttribute(child, source.getLocation());
        XmlUtil.setElementAttribute(child, "x", ValueFormatter.formatDouble(startPoint.x));
        XmlUtil.setElementAttribute(child, "y", ValueFormatter.formatDouble(startPoint.y));
        XmlUtil.setElementAttribute(child, "dx", ValueFormatter.formatDouble(startOffset.x));
        XmlUtil.setElementAttribute(child, "dy", ValueFormatter.formatDouble(startOffset.y));
        result.addContent(child);
        child = new XmlElement("end");
        if(target != null)
            AttributeReader.setNamespacedAttribute(child, target.getLocation());
        XmlUtil.setElementAttribute(child, "x", ValueFormatter.formatDouble(endPoint.x));
        XmlUtil.setElementAttribute(child, "y", ValueFormatter.formatDouble(endPoint.y));
        XmlUtil.setElementAttribute(child, "dx", ValueFormatter.formatDouble(endOffset.x));
        XmlUtil.setElementAttribute(child, "dy", ValueFormatter.formatDouble(endOffset.y));
        result.addContent(child);
        // Closed is written as the presence of a child element, matching how fromXml reads it.
        if(closed) {
            child = new XmlElement("closed");
            AttributeReader.setNamespacedAttribute(child, decodeString(""));
            result.addContent(child);
        }
        // Whenever UndoableAction.buttonCount is nonzero, this flips the shared
        // Segment.alternateFlow, which changes the branches that the other methods here take.
        if(UndoableAction.buttonCount != 0)
            Segment.alternateFlow = !flag;
        return result;
    }

    /**
     * Reads neither begin nor dur. Missing coordinates default to 0, scale to 1 and curved to
     * true. Images are resolved only through a "locator" entry in the map; otherwise source and
     * target stay as they were.
     */
    public void fromXml(Element element, Map map) {
        ResourceLocator resourceLocator = null;
        if(map != null)
            resourceLocator = (ResourceLocator)map.get("locator");
        setScale(AttributeReader.getFloatAttribute(element, "scale", 1.0F));
        setCurved(AttributeReader.getBooleanAttribute(element, "curved", true));
        Element child = element.getChild("start");
        String sourceName = AttributeReader.getAttributeValue(child);
        int x = AttributeReader.getIntAttribute(child, "x", 0);
        int y = AttributeReader.getIntAttribute(child, "y", 0);
        int offsetX = AttributeReader.getIntAttribute(child, "dx", 0);
        int offsetY = AttributeReader.getIntAttribute(child, "dy", 0);
        setStartPoint(x, y);
        // setStartOffset also makes the start offset the active anchor, so a freshly read mover is
        // placed by its start.
        setStartOffset(offsetX, offsetY);
        if(resourceLocator != null)
            setSource((ImageResource)resourceLocator.getItem(sourceName));
        child = element.getChild("end");
        String targetName = AttributeReader.getAttributeValue(child);
        x = AttributeReader.getIntAttribute(child, "x", 0);
        y = AttributeReader.getIntAttribute(child, "y", 0);
        offsetX = AttributeReader.getIntAttribute(child, "dx", 0);
        offsetY = AttributeReader.getIntAttribute(child, "dy", 0);
        setEndPoint(x, y);
        setEndOffset(offsetX, offsetY);
        if(resourceLocator != null)
            setTarget((ImageResource)resourceLocator.getItem(targetName));
        setClosed(element.getChild("closed") != null);
    }

    public CommandToolBar getSettings() {
        // The options panel is a shared instance, so the mover asked for settings last becomes its
        // action handler.
        CommandToolBar commandToolBar = ShapeOptionsPanel.getInstance();
        commandToolBar.setActionHandler(this);
        return commandToolBar;
    }

    public ContextPopupMenu getMenu() {
        return MainMenu.getInstance();
    }

    private void reset() {
    }

    public int getPriority() {
        return 100;
    }

    public void preloadImages() {
        // Forces both images to load ahead of drawing and comparison; this expects both a source
        // and a target.
        source.getResourceImage();
        target.getResourceImage();
    }

    public SettingsNode getAdapter() {
        // Settings section that onUpdate reads the curved and closed flags from.
        return ProfileManager.getSection(decodeString(""));
    }

    // XOR-decodes an obfuscated string literal with a repeating five-character key
    private static String decodeString(String s) {
        // Each character is XORed with the key character chosen by its index modulo 5, so the
        // output has the input's length and applying the method twice gives back the input.
        char chars[] = s.toCharArray();
        int length = chars.length;
        for(int j = 0; j < length; j++)
        {
            char c;
            switch(j % 5)
            {
            case 0:
                c = 'r';
                break;

            case 1:
                c = 'z';
                break;

            case 2:
                c = 's';
                break;

            case 3:
                c = '\026';
                break;

            default:
                c = 'f';
                break;
            }
            chars[j] ^= c;
        }

        return new String(chars);
    }
}
