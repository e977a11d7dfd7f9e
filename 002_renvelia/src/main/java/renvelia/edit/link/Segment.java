/*
 * Base timeline segment kept in a node tree. It holds a start and a length in ticks, a duration,
 * and visibility and selection flags, and treats its first child as the scene node that carries
 * its position and bounds. appliesTo lets a span pick up segments that overlap it and are not
 * selected, and paint skips hidden segments. Restoring saved state on an instance of exactly this
 * class swaps it, in its parent, for a concrete node chosen by a stored type number. XML keeps the
 * duration in seconds, converting through 25 ms ticks in both directions.
 */
package renvelia.edit.link;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import renvelia.component.PlayerCanvas;
import renvelia.draw.Span;
import renvelia.item.BasicFigure;
import renvelia.item.ValueItem;
import renvelia.export2.TreeNode;
import renvelia.export2.ValueCodec;
import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;
import renvelia.node.ComponentNode;
import renvelia.node.SceneNode;

import org.jdom.Element;

import lorrodor.common.codec.SvgUtil;

public class Segment extends TreeNode implements Cloneable {
    public static final int TYPE_FIGURE = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_LINK = 3;
    public static final int TYPE_PASSWORD = 4;
    public static final int TYPE_NONE = 0;
    private int start;
    private int length;
    private boolean visible;
    private boolean selected;
    protected ComponentNode page;
    protected int duration;
    /**
     * Lazily loaded Class for this type; restoreState uses it to tell a plain Segment from
     * subclasses.
     */
    static Class cachedClass;
    public static boolean alternateFlow;

    public Segment(Element rootElement, Map attributes) {
        this();
        fromXml(rootElement, attributes);
    }

    public Segment() {
        // A new segment is one tick long, so getPage returns start + 1.
        this.length = 1;
        this.selected = false;
        this.visible = true;
        this.duration = 0;
    }

    public void sceneAdded(SceneNode page) {
    }

    public void sceneRemoved(SceneNode page) {
    }

    public void setTrack(ComponentNode page) {
        this.page = page;
    }

    public ComponentNode getTrack() {
        return page;
    }

    public void activate(PlayerCanvas onionPaintable) {
    }

    public void deactivate(PlayerCanvas onionPaintable) {
    }

    public void release(PlayerCanvas onionPaintable) {
    }

    public Object clone() {
        return super.clone();
    }

    public void onUpdate() {
        super.onUpdate();
        // Forwards the update to the first child scene node when getPage2 returns one.
        if (getPage2() != null) {
            getPage2().onUpdate();
        }
    }

    public SceneNode getPage2() {
        // The first child is cast to SceneNode, so it must be one. setLocation, getPoint,
        // getBounds2 and translate all go through it without a null check.
        return (SceneNode) getChild(0);
    }

    public void setLocation(int x, int y) {
        getPage2().setLocation(x, y);
    }

    public Point2D getPoint() {
        return getPage2().getPosition();
    }

    public Rectangle2D getBounds2() {
        return getPage2().getBounds();
    }

    // Union of the bounds of all child scene nodes
    public Rectangle2D getUnionBounds() {
        boolean alternate = Segment.alternateFlow;
        // Starts from null, so a segment without children returns null. The first child's bounds
        // object itself becomes the start, and later children widen it through createUnion; e.g.
        // (0,0,10,10) and (5,5,10,10) give (0,0,15,15).
        Rectangle2D union = null;
        int n = 0;
        Rectangle2D result;
        while (n < getChildCount()) {
            Rectangle2D childBounds = ((SceneNode) getChild(n)).getBounds();
            result = union;
            if (alternate) {
                return result;
            }
            if (result == null) {
                union = childBounds;
                if (alternate) {
                    union = union.createUnion(childBounds);
                }
            }
            else {
                union = union.createUnion(childBounds);
            }
            ++n;
            if (alternate) {
                break;
            }
        }
        result = union;
        return result;
    }

    public void translate(int dx, int dy) {
        getPage2().translate(dx, dy);
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    public int getPage() {
        // Returns the end tick: start 10 with length 5 gives 15, and KeyInputItem subtracts
        // getStart to get the length back.
        return start + length;
    }

    public void paint(Graphics g) {
        if (isVisible()) {
            super.paint(g);
        }
    }

    public boolean appliesTo(Span span) {
        // Selected segments never apply, so KeyInputItem marking itself selected after a matched
        // combination drops it from span lookups.
        return span.overlaps(start, start + length) && !isSelected();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void storeState(Hashtable map) {
        super.storeState(map);
    }

    // A plain segment replaces itself in its parent by the node type stored in the state
    public void restoreState(Hashtable map) {
        boolean alternate = Segment.alternateFlow;
        // Only a plain Segment converts itself; subclasses reach this through super calls and are
        // not replaced. The class is loaded once and cached.
        if (getClass() == (Segment.cachedClass == null ? (Segment.cachedClass = Segment.loadClass15("renvelia.edit.link.Segment")) : Segment.cachedClass)) {
            final int intValue = ((Number) map.get(decodeName(""))).intValue();
            Vector vector = ValueCodec.vectorValue(map, decodeName(""));
            TreeNode parent = getParent();
            // This segment is removed before its replacement is added; a type other than 1 to 4
            // leaves the parent with neither.
            parent.removeChild(this);
            if (intValue == 1) {
                // Type 1 (TYPE_FIGURE) builds a component node from the first saved table in the
                // vector, while types 2 to 4 restore from the whole map.
                ComponentNode codePackageNode = new ComponentNode();
                codePackageNode
                    .restoreState((Hashtable) vector.elementAt(0));
                parent.addChild(codePackageNode);
                final BasicFigure shapeDrawable = (BasicFigure) codePackageNode
                    .getComponent();
                if (shapeDrawable != null) {
                    // Figure styling: a 1-pixel stroke with square caps (2) and miter joins (0),
                    // dashed 3 on and 3 off, half opacity, black border and gray line.
                    shapeDrawable
                        .setStroke(new BasicStroke(1.0f, 2, 0, 3.0f,
                            new float[] { 3.0f }, 0.0f));
                    shapeDrawable.setOpacity(0.5f);
                    shapeDrawable.setBorderColor(Color.BLACK);
                    shapeDrawable.setLineColor(Color.GRAY);
                    final String s = (String) map.get(decodeName(""));
                    if (s != null) {
                        // Optional text becomes the figure's decoration. The trimmed text is
                        // searched case-insensitively for the first marker, which keeps type 1,
                        // and failing that for the second, which gives type 2. Either way the kept
                        // text starts seven characters after where the marker begins.
                        String substring = s.trim();
                        int type = 1;
                        final int notFound = -1;
                        prefixes: {
                            int index;
                            if ((index = substring.toLowerCase()
                                .indexOf(decodeName(""))) != notFound) {
                                type = 1;
                                substring = substring.substring(index + 7, substring.length());
                                if (!alternate) {
                                    break prefixes;
                                }
                            }
                            int index2;
                            if ((index2 = substring.toLowerCase()
                                .indexOf(decodeName(""))) != notFound) {
                                type = 2;
                                substring = substring.substring(index2 + 7, substring.length());
                            }
                        }
                        ValueItem valuePackageNode = shapeDrawable
                            .getDecoration();
                        // A decoration is created only when the figure has none; an existing one
                        // is reused and overwritten.
                        if (valuePackageNode == null) {
                            valuePackageNode = new ValueItem();
                            shapeDrawable.setDecoration(valuePackageNode);
                        }
                        valuePackageNode.setType(type);
                        valuePackageNode.setValueText(substring);
                        valuePackageNode.setSelected(true);
                    }
                }
                if (!alternate) {
                    return;
                }
            }
            if (intValue == 2) {
                // Types 2, 3 and 4 match TYPE_IMAGE, TYPE_LINK and TYPE_PASSWORD, and each
                // restores a new node from the full state table.
                ImageIconNode imageIconNode = new ImageIconNode();
                imageIconNode.restoreState(map);
                parent.addChild(imageIconNode);
                if (!alternate) {
                    return;
                }
            }
            if (intValue == 3) {
                LinkEdge linkEdge = new LinkEdge();
                linkEdge.restoreState(map);
                parent.addChild(linkEdge);
                if (!alternate) {
                    return;
                }
            }
            if (intValue == 4) {
                PasswordInputNode passwordInputNode = new PasswordInputNode();
                passwordInputNode.restoreState(map);
                parent.addChild(passwordInputNode);
            }
        }
    }

    public int getPriority() {
        return 90;
    }

    public void fromXml(Element rootElement, Map attributes) {
        // Seconds become 25 ms ticks: 1.5 becomes 1500 / 25 = 60. The int cast truncates, so
        // values below 0.025 seconds become 0.
        this.setDuration((int) (SvgUtil.parseNumber(rootElement.getAttributeValue("duration")) * 1000.0 / 25.0));
    }

    public XmlElement toXml(XmlElement xmlElement) {
        final XmlElement element = XmlUtil.createElementFor(this);
        // Converts ticks back to seconds, the inverse of fromXml: 60 ticks are 1.5. 25L makes the
        // product a long before the double division.
        XmlUtil.setElementAttribute(element, "duration", SvgUtil.formatDouble(this.getDuration() * 25L / 1000.0));
        return element;
    }

    public boolean isChildOf(TreeNode scenePackageNode) {
        return false;
    }

    static Class loadClass15(final String name) {
        try {
            try {
                // A missing class is rethrown as NoClassDefFoundError with the original as its
                // cause; the outer catch passes any Throwable through rethrow$ unchanged.
                return Class.forName(name);
            }
            catch (ClassNotFoundException ex3) {
                throw new NoClassDefFoundError().initCause(ex3);
            }
        }
        catch (Throwable ex2) {
            throw rethrow$(ex2);
        }
    }

    // XOR-decodes an embedded string with a repeating five-value key
    private static String decodeName(final String s) {
        final char[] charArray = s.toCharArray();
        int length = charArray.length;
        for (int i = 0; i < length; i++) {
            int key;
            // Same position-cycling XOR as in KeyInputItem but with its own key set, so a second
            // call returns the input.
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 57;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
        }
        return new String(charArray);
    }

    private static <T extends Throwable> RuntimeException rethrow$(final Throwable t) throws T {
        // The unchecked cast to the type parameter lets any Throwable, checked ones included, be
        // thrown without being declared.
        throw (T) t;
    }
}
