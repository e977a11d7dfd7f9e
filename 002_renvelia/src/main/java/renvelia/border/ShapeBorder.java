/*
 * Draws frames shaped as a plain or rounded rectangle, or as a rounded rectangle with a small
 * triangular tab at one of eight places on its outline, chosen by the numeric shapeType.
 * paintShape hands the inner and outer bounds to createShape, which picks a builder; each tab
 * builder fills the shared xPoints and yPoints arrays with the triangle and unites it with a
 * rounded rectangle over the content bounds. getSideInset widens the frame by tabLength on the
 * tab's side so the triangle fits, and getTabPoint reads the tip back from the arrays. Shape types
 * travel to and from XML as a name plus a plain-or-shaped state.
 */
package renvelia.border;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Map;

import javax.swing.SwingConstants;

import renvelia.QMainApp;
import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;

import org.jdom.Element;

public class ShapeBorder extends Border2
{
    static final int defaultTabLength = 21;
    static final int defaultCornerRadius = 16;
    static final int defaultTabSpan = 12;
    static final int defaultEdgeOffset = 20;
    public static final int TYPE_DEFAULT = 2;
    public static final int TYPE_PLAIN = 0;
    public static final int TYPE_TOP_TAB = 1;
    public static final int TYPE_BOTTOM_TAB = 2;
    public static final int TYPE_LEFT_TAB = 3;
    public static final int TYPE_RIGHT_TAB = 4;
    public static final int TYPE_TOP_LEFT = 5;
    public static final int TYPE_TOP_RIGHT = 6;
    public static final int TYPE_BOTTOM_LEFT = 7;
    public static final int TYPE_BOTTOM_RIGHT = 8;
    public static final int TYPE_ROUNDED = 9;
    public static final String KEY_SHAPE_NAME = "";
    public static final String KEY_SHAPE_TYPE = "";
    public static final String KEY_TAB_LENGTH = "";
    public static final String KEY_TAB_DEPTH = "";
    public static final String KEY_TAB_SPAN = "";
    public static final String KEY_EDGE_OFFSET = "";
    public static final String KEY_CORNER_RADIUS = "";
    public static final String KEY_DEFAULT_TYPE = "";
    public static final String KEY_STATE_FLAG = "";
    /**
     * How far the tab triangle reaches beyond the rounded rectangle, and the extra side inset
     * reserved for it.
     */
    private int tabLength;
    /**
     * Length of the triangle's base along the rectangle edge.
     */
    private int tabDepth;
    /**
     * Distance of the triangle from the end of the edge it sits on.
     */
    private int edgeOffset;
    /**
     * Arc width and height of the rounded rectangle's corners.
     */
    private int cornerRadius;
    /**
     * Scratch triangle reused by every tab builder; index 1 holds the tip, which getTabPoint reads
     * back.
     */
    private int xPoints[];
    private int yPoints[];

    /**
     * Arrays start as zeros. The inset setters run updateInset, so effectiveInset is 11 with no
     * painter yet; shape type 2 puts a tab on the top edge near the left.
     */
    public ShapeBorder() {
        xPoints = new int[3];
        yPoints = new int[3];
        setHorizontalInset(11);
        setVerticalInset(11);
        tabLength = 21;
        tabDepth = 16;
        edgeOffset = 12;
        cornerRadius = 20;
        shapeType = 2;
    }

    /**
     * Replaces the key the base saveAttributes compares against with one from this class's own
     * decoder.
     */
    public String getStateKey() {
        return decodeShapeKey("");
    }

    /**
     * Same steps as the base version; the dispatching createShape override selects the outline.
     */
    public void paintShape(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        Paint originalPaint = g2.getPaint();
        Shape originalClip = g2.getClip();
        Object originalAntiAliasHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        Shape shape = createShape(getInnerBounds(), getOuterBounds());
        g2.setColor(getBackgroundColor());
        g2.fill(shape);
        g2.setColor(getShadowColor());
        g2.draw(shape);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, originalAntiAliasHint);
        g2.setClip(originalClip);
        g2.setPaint(originalPaint);
    }

    /**
     * The point arrays are copied so building a shape on the clone cannot overwrite the original's
     * triangle.
     */
    public Object clone() {
        ShapeBorder clone = (ShapeBorder) super.clone();
        clone.xPoints = (int[]) xPoints.clone();
        clone.yPoints = (int[]) yPoints.clone();
        return clone;
    }

    /**
     * These shape setters only store the value; the outline picks it up on the next paint because
     * createShape rebuilds it every time.
     */
    public void setEdgeOffset(int px) {
        edgeOffset = px;
    }

    public int getEdgeOffset() {
        return edgeOffset;
    }

    public void setTabLength(int px) {
        tabLength = px;
    }

    /**
     * With a painter this reports the painter's state icon height instead of the stored value; the
     * shape builders read the field directly and are not affected.
     */
    public int getTabLength() {
        if (decoration != null)
            return decoration.getStateIconHeight();
        else
            return tabLength;
    }

    public void setTabDepth(int px) {
        tabDepth = px;
    }

    public int getTabDepth() {
        return tabDepth;
    }

    public void setCornerRadius(int px) {
        cornerRadius = px;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Plain rectangle at the origin, one pixel larger than the container in each dimension;
     * contentBounds is unused.
     */
    Shape createPlainShape(Rectangle2D containerBounds,
                           Rectangle2D contentBounds) {
        double width = containerBounds.getWidth();
        double height = containerBounds.getHeight();
        return new java.awt.geom.Rectangle2D.Double(0.0D, 0.0D, width + 1.0D,
            height + 1.0D);
    }

    /**
     * Same size as the plain shape, with corners rounded by cornerRadius.
     */
    Shape createRoundedShape(Rectangle2D containerBounds,
                             Rectangle2D contentBounds) {
        double width = containerBounds.getWidth();
        double height = containerBounds.getHeight();
        return new java.awt.geom.RoundRectangle2D.Double(0.0D, 0.0D, width + 1.0D,
            height + 1.0D, cornerRadius, cornerRadius);
    }

    /**
     * Type 7: triangle tip on the left edge, edgeOffset above the bottom, base on the line x =
     * tabLength. Example: height 100, edgeOffset 12, tabLength 21, tabDepth 16: tip (0,88), base
     * (21,88) to (21,72), meeting the rectangle that starts at the west side inset of 21.
     */
    Shape createBottomTabShape(Rectangle2D containerBounds,
                               Rectangle2D contentBounds) {
        xPoints[0] = tabLength;
        yPoints[0] = (int) containerBounds.getHeight() - edgeOffset;
        xPoints[1] = 0;
        yPoints[1] = (int) containerBounds.getHeight() - edgeOffset;
        xPoints[2] = tabLength;
        yPoints[2] = (int) containerBounds.getHeight() - edgeOffset - tabDepth;
        // The rectangle follows the content bounds shrunk by one pixel; the union with the
        // triangle is the same in either order.
        Area area = new Area(new RoundRectangle2D.Double(
            contentBounds.getX(),
            contentBounds.getY(),
            contentBounds.getWidth() - 1.0D,
            contentBounds.getHeight() - 1.0D,
            cornerRadius,
            cornerRadius));
        area.add(new Area(new Polygon(xPoints, yPoints, 3)));
        return area;
    }

    /**
     * Type 6: tip on the left edge, edgeOffset below the top. Example: edgeOffset 12, tabLength
     * 21, tabDepth 16: tip (0,12), base (21,12) to (21,28).
     */
    Shape createTopTabShape(Rectangle2D containerBounds,
                            Rectangle2D contentBounds) {
        xPoints[0] = tabLength;
        yPoints[0] = edgeOffset;
        xPoints[1] = 0;
        yPoints[1] = edgeOffset;
        xPoints[2] = tabLength;
        yPoints[2] = edgeOffset + tabDepth;
        Area area = new Area(new Polygon(xPoints, yPoints, 3));
        area.add(new Area(new RoundRectangle2D.Double(
            contentBounds.getX(),
            contentBounds.getY(),
            contentBounds.getWidth() - 1.0D,
            contentBounds.getHeight() - 1.0D,
            cornerRadius,
            cornerRadius)));
        return area;
    }

    /**
     * Type 2: tip on the top edge, edgeOffset from the left, base on y = tabLength, where the
     * rectangle starts because the north side inset is tabLength. Example: tip (12,0), base
     * (12,21) to (28,21).
     */
    Shape createLeftTabShape(Rectangle2D containerBounds,
                             Rectangle2D contentBounds) {
        xPoints[0] = edgeOffset;
        yPoints[0] = tabLength;
        xPoints[1] = edgeOffset;
        yPoints[1] = 0;
        xPoints[2] = edgeOffset + tabDepth;
        yPoints[2] = tabLength;
        Area area = new Area(new Polygon(xPoints, yPoints, 3));
        area.add(new Area(new RoundRectangle2D.Double(
            contentBounds.getX(),
            contentBounds.getY(),
            contentBounds.getWidth() - 1.0D,
            contentBounds.getHeight() - 1.0D,
            cornerRadius,
            cornerRadius)));
        return area;
    }

    /**
     * Type 3: type 2 mirrored, measured from the container's right side. Example: width 200: tip
     * (188,0), base (188,21) to (172,21).
     */
    Shape createRightTabShape(Rectangle2D containerBounds,
                              Rectangle2D contentBounds) {
        xPoints[0] = (int) containerBounds.getWidth() - edgeOffset;
        yPoints[0] = tabLength;
        xPoints[1] = (int) containerBounds.getWidth() - edgeOffset;
        yPoints[1] = 0;
        xPoints[2] = (int) containerBounds.getWidth() - edgeOffset - tabDepth;
        yPoints[2] = tabLength;
        Area area = new Area(new Polygon(xPoints, yPoints, 3));
        area.add(new Area(new RoundRectangle2D.Double(
            contentBounds.getX(),
            contentBounds.getY(),
            contentBounds.getWidth() - 1.0D,
            contentBounds.getHeight() - 1.0D,
            cornerRadius,
            cornerRadius)));
        return area;
    }

    /**
     * Type 4: tip on the container's bottom, edgeOffset from the left. The extra 1 in the base
     * matches the rectangle's one-pixel shrink: height 100 and tabLength 21 give a content height
     * of 79, a rectangle bottom of 78 and a base at y = 78.
     */
    Shape createBottomLeftShape(Rectangle2D containerBounds,
                                Rectangle2D contentBounds) {
        xPoints[0] = edgeOffset;
        yPoints[0] = (int) containerBounds.getHeight() - tabLength - 1;
        xPoints[1] = edgeOffset;
        yPoints[1] = (int) containerBounds.getHeight();
        xPoints[2] = tabDepth + edgeOffset;
        yPoints[2] = (int) containerBounds.getHeight() - tabLength - 1;
        Area area = new Area(new Polygon(xPoints, yPoints, 3));
        area.add(new Area(new RoundRectangle2D.Double(
            contentBounds.getX(),
            contentBounds.getY(),
            contentBounds.getWidth() - 1.0D,
            contentBounds.getHeight() - 1.0D,
            cornerRadius,
            cornerRadius)));
        return area;
    }

    /**
     * Type 5: type 4 mirrored to edgeOffset from the right side.
     */
    Shape createBottomRightShape(Rectangle2D containerBounds,
                                 Rectangle2D contentBounds) {
        xPoints[0] = (int) containerBounds.getWidth() - edgeOffset;
        yPoints[0] = (int) containerBounds.getHeight() - tabLength - 1;
        xPoints[1] = (int) containerBounds.getWidth() - edgeOffset;
        yPoints[1] = (int) containerBounds.getHeight();
        xPoints[2] = (int) containerBounds.getWidth() - edgeOffset - tabDepth;
        yPoints[2] = (int) containerBounds.getHeight() - tabLength - 1;
        Area area = new Area(new Polygon(xPoints, yPoints, 3));
        area.add(new Area(new RoundRectangle2D.Double(
            contentBounds.getX(),
            contentBounds.getY(),
            contentBounds.getWidth() - 1.0D,
            contentBounds.getHeight() - 1.0D,
            cornerRadius,
            cornerRadius)));
        return area;
    }

    /**
     * Type 8: tip on the right side, edgeOffset below the top, base at x = width - tabLength - 1,
     * the rectangle's right edge after its one-pixel shrink.
     */
    Shape createTopLeftShape(Rectangle2D containerBounds,
                             Rectangle2D contentBounds) {
        xPoints[0] = (int) containerBounds.getWidth() - tabLength - 1;
        yPoints[0] = edgeOffset;
        xPoints[1] = (int) containerBounds.getWidth();
        yPoints[1] = edgeOffset;
        xPoints[2] = (int) containerBounds.getWidth() - tabLength - 1;
        yPoints[2] = edgeOffset + tabDepth;
        Area area = new Area(new Polygon(xPoints, yPoints, 3));
        area.add(new Area(new RoundRectangle2D.Double(
            contentBounds.getX(),
            contentBounds.getY(),
            contentBounds.getWidth() - 1.0D,
            contentBounds.getHeight() - 1.0D,
            cornerRadius,
            cornerRadius)));
        return area;
    }

    /**
     * Type 9: as type 8 but measured edgeOffset up from the bottom.
     */
    Shape createTopRightShape(Rectangle2D containerBounds,
                              Rectangle2D contentBounds) {
        xPoints[0] = (int) containerBounds.getWidth() - tabLength - 1;
        yPoints[0] = (int) containerBounds.getHeight() - edgeOffset;
        xPoints[1] = (int) containerBounds.getWidth();
        yPoints[1] = (int) containerBounds.getHeight() - edgeOffset;
        xPoints[2] = (int) containerBounds.getWidth() - tabLength - 1;
        yPoints[2] = (int) containerBounds.getHeight() - edgeOffset - tabDepth;
        Area area = new Area(new RoundRectangle2D.Double(
            contentBounds.getX(),
            contentBounds.getY(),
            contentBounds.getWidth() - 1.0D,
            contentBounds.getHeight() - 1.0D,
            cornerRadius,
            cornerRadius));
        area.add(new Area(new Polygon(xPoints, yPoints, 3)));
        return area;
    }

    /**
     * Dispatches on shapeType: 1 is rounded, 2 to 9 add a tab, and 0 or any other value gives the
     * plain rectangle. Builders overwrite the shared point arrays, so only the last built triangle
     * remains there.
     */
    protected Shape createShape(Rectangle2D containerBounds,
                                Rectangle2D contentBounds) {
        Shape shape = null;
        switch (shapeType) {
            default:
                shape = createPlainShape(containerBounds, contentBounds);
                break;

            case 1:
                shape = createRoundedShape(containerBounds, contentBounds);
                break;

            case 3:
                shape = createRightTabShape(containerBounds, contentBounds);
                break;

            case 2:
                shape = createLeftTabShape(containerBounds, contentBounds);
                break;

            case 6:
                shape = createTopTabShape(containerBounds, contentBounds);
                break;

            case 7:
                shape = createBottomTabShape(containerBounds, contentBounds);
                break;

            case 4:
                shape = createBottomLeftShape(containerBounds, contentBounds);
                break;

            case 5:
                shape = createBottomRightShape(containerBounds, contentBounds);
                break;

            case 8:
                shape = createTopLeftShape(containerBounds, contentBounds);
                break;

            case 9:
                shape = createTopRightShape(containerBounds, contentBounds);
                break;
        }
        return shape;
    }

    /**
     * Without a painter, returns the tip of the last triangle built: (0,0) until a tab shape has
     * been built, and plain or rounded shapes leave the previous tip unchanged.
     */
    public Point getTabPoint() {
        if (decoration != null)
            return decoration.getIconPosition();
        else
            return new Point(xPoints[1], yPoints[1]);
    }

    /**
     * A painter supplies every side's size. Otherwise tabLength is reserved on the side the tab
     * points to: north for 2 and 3, south for 4 and 5, east for 8 and 9, west for 6 and 7; any
     * other side or type gets 0.
     */
    public int getSideInset(int side) {
        if (decoration != null)
            return decoration.getEdgeSize(side);
        switch (side) {
            case SwingConstants.NORTH:
                if (shapeType == 2 || shapeType == 3)
                    return tabLength;
                else
                    return 0;

            case SwingConstants.SOUTH:
                if (shapeType == 4 || shapeType == 5)
                    return tabLength;
                else
                    return 0;

            case SwingConstants.EAST:
                if (shapeType == 8 || shapeType == 9)
                    return tabLength;
                else
                    return 0;

            case SwingConstants.WEST:
                if (shapeType == 6 || shapeType == 7)
                    return tabLength;
                else
                    return 0;
            default:
                return 0;
        }
    }

    /**
     * Maps a point to the shape type whose tab would sit nearest it, or -1. Tests run in order:
     * left strip (6 or 7 by upper or lower half of the visible canvas), right strip (8 or 9), top
     * band as tall as the outer bounds (2 or 3 by left or right half), bottom band (4 or 5), then
     * left and right bands as wide as the outer bounds. Example: canvas 800 by 600, tabLength 21,
     * point (10,100) gives 6.
     */
    public int getHitRegion(Point p) {
        int item = -1;
        boolean debug = StyledTextBlock.debugMode;
        int x = (int) p.getX();
        int y = (int) p.getY();
        int hmargin = (int) getOuterBounds().getWidth();
        int vmargin = (int) getOuterBounds().getHeight();
        int visibleWidth = QMainApp.getMainWindow().getCanvas().getVisibleRect().width;
        int visibleHeight = QMainApp.getMainWindow().getCanvas().getVisibleRect().height;
        // Strip width: the painter's state icon height, falling back to tabLength without a
        // painter or when that height is negative.
        int loffset = -1;
        if (decoration != null) {
            loffset = decoration.getStateIconHeight();
        }
        if (loffset < 0) {
            loffset = tabLength;
        }
        if (x <= loffset) {
            if (y <= visibleHeight / 2) {
                item = 6;
                // Outside debug mode the first match returns; in debug mode every test runs and
                // the last match wins.
                if (!debug) {
                    return item;
                }
            }
            else {
                item = 7;
                if (!debug) {
                    return item;
                }
            }
        }
        if (x >= visibleWidth - loffset) {
            if (y <= visibleHeight / 2) {
                item = 8;
                if (!debug) {
                    return item;
                }
            }
            else {
                item = 9;
                if (!debug) {
                    return item;
                }
            }
        }
        if (y <= vmargin) {
            if (x <= visibleWidth / 2) {
                item = 2;
                if (!debug) {
                    return item;
                }
            }
            else {
                item = 3;
                if (!debug) {
                    return item;
                }
            }
        }
        if (y >= visibleHeight - vmargin) {
            if (x <= visibleWidth / 2) {
                item = 4;
                if (!debug) {
                    return item;
                }
            }
            else {
                item = 5;
                if (!debug) {
                    return item;
                }
            }
        }
        if (x <= hmargin) {
            if (y <= visibleHeight / 2) {
                item = 2;
                if (!debug) {
                    return item;
                }
            }
            else {
                item = 4;
                if (!debug) {
                    return item;
                }
            }
        }
        if (x >= visibleWidth - hmargin) {
            if (y <= visibleHeight / 2) {
                item = 3;
                if (!debug) {
                    return item;
                }
            }
            else {
                item = 5;
                if (!debug) {
                    return item;
                }
            }
            return item;
        }
        else {
            return item;
        }
    }

    /**
     * East is visible for plain, rounded and the types with tabs on or toward the left (2, 4, 6,
     * 7); west for plain, rounded and those on or toward the right (3, 5, 8, 9). North, south and
     * other sides give false.
     */
    public boolean isSideVisible(int side) {
        switch (side) {
            case SwingConstants.EAST:
                return shapeType == 2 ||
                    shapeType == 6 ||
                    shapeType == 7 ||
                    shapeType == 4 ||
                    shapeType == 1 ||
                    shapeType == 0;

            case SwingConstants.WEST:
                return shapeType == 3 ||
                    shapeType == 9 ||
                    shapeType == 8 ||
                    shapeType == 5 ||
                    shapeType == 1 ||
                    shapeType == 0;

            default:
                return false;
        }
    }

    /**
     * Only type 0 is saved as plain, which lets readElement tell it apart from rounded.
     */
    public String getShapeKey() {
        return shapeType == 0 ? "plain" : "shaped";
    }

    /**
     * Types 0, 1 and unknown values all map to rounded; parseShapeType is the inverse for types 2
     * to 9.
     */
    public static String getShapeName(int type) {
        switch (type) {
            default:
                break;

            case 2:
                return "left";

            case 3:
                return "right";

            case 4:
                return "bottom-left";

            case 5:
                return "bottom-right";

            case 6:
                return "top";

            case 7:
                return "bottom";

            case 8:
                return "top-left";

            case 9:
                return "top-right";
        }
        return "rounded";
    }

    /**
     * Unknown names give 1, the rounded type. The name must be non-null, as equals is called on
     * it.
     */
    public static int parseShapeType(String name) {
        if (name.equals("left"))
            return 2;
        if (name.equals("right"))
            return 3;
        if (name.equals("bottom-left"))
            return 4;
        if (name.equals("bottom-right"))
            return 5;
        if (name.equals("top"))
            return 6;
        if (name.equals("bottom"))
            return 7;
        if (name.equals("top-left"))
            return 8;
        if (name.equals("top-right")) {
            return 9;
        }
        else
            return 1;
    }

    /**
     * Base attributes first, then state and shape. Type 0 is written as state plain with shape
     * rounded.
     */
    public XmlElement saveAttributes(XmlElement e) {
        super.saveAttributes(e);
        XmlUtil.setElementAttribute(e, "state", getShapeKey());
        XmlUtil.setElementAttribute(e, "shape",
            getShapeName(shapeType));
        return e;
    }

    /**
     * The state attribute overrides the shape: shape rounded parses to 1, then state plain sets 0.
     * Going through setShapeType refreshes an existing painter.
     */
    public void readElement(Element e, Map defines) {
        int type = parseShapeType(e.getAttributeValue("shape"));
        String state = e.getAttributeValue("state");
        if ("plain".equalsIgnoreCase(state))
            type = 0;
        setShapeType(type);
        super.readElement(e, defines);
    }

    /**
     * Same XOR scheme as the base decoder, with its own five constants.
     */
    private static String decodeShapeKey(String key)
    {
        char[] charArray = key.toCharArray();
        int lenght = charArray.length;
        for (int i = 0; i < lenght; i++)
        {
            switch (i % 5) {
                case 0:
                    charArray[i] ^= (char) 0x0f;
                    break;
                case 1:
                    charArray[i] ^= (char) 0x6d;
                    break;
                case 2:
                    charArray[i] ^= (char) 0x37;
                    break;
                case 3:
                    charArray[i] ^= (char) 0x2f;
                    break;
                default:
                    charArray[i] ^= (char) 0x45;
                    break;
            }
        }
        return new String(charArray);
    }
}
