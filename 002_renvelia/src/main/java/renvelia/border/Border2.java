/*
 * Frames a Swing component with a painted outline and works out the room that outline takes around
 * it. Colours come from a shared BasicFigure and insets from per-side values. Painting goes either
 * through createShape, which subclasses override, or through a BorderPainter when one is enabled.
 * paintComponent paints the frame, then shifts the graphics by the west and north insets to paint
 * the component inside it. getInnerBounds, resizeComponent and expandToMinimum convert between
 * component size and framed size with the same inset sums. setColors must come before any colour
 * access or setComponent, and setComponent before every size method.
 */
package renvelia.border;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.undo.StateEditable;

import renvelia.item.BasicFigure;
import renvelia.ui.DoubleDimension;
import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;

import org.jdom.Element;

import lorrodor.common.exception.QExceptionManager;

public class Border2
    implements
    StateEditable,
    Cloneable
{
    static final int defaultMargin = 5;
    public final static int defaultStyle = 2;
    protected int shapeType;
    protected BasicFigure colors;
    protected int horizontalInset = defaultMargin;
    protected int verticalInset = defaultMargin;
    /**
     * Inset used on the south side: horizontalInset plus the painter's base offset, recomputed by
     * updateInset whenever either changes.
     */
    protected int effectiveInset = defaultMargin;
    protected JComponent component;
    /**
     * When false, paintComponent still paints the frame but skips the component.
     */
    protected boolean paintEnabled = true;
    /**
     * Optional painter; when non-null it draws the frame in place of paintShape and adds its base
     * offset to effectiveInset.
     */
    protected BorderPainter decoration = null;
    protected boolean highlighted;

    public String getStateKey() {
        return decodeKey("");
    }

    /**
     * Creates a painter only when none exists, so enabling twice keeps the first one; disabling
     * discards it. The inset is recomputed in both cases because effectiveInset depends on whether
     * a painter is present.
     */
    public void setDecorationEnabled(boolean enabled) {
        if (enabled) {
            if (decoration == null) {
                decoration = new BorderPainter(this);
                decoration.invalidate();
                if (StyledTextBlock.debugMode) {
                    decoration = null;
                }
            }
        } else {
            decoration = null;
        }

        updateInset();
    }

    public BorderPainter getDecoration() {
        return decoration;
    }

    /**
     * Shallow copy with colors, component and decoration cleared so the copy shares none of them;
     * setColors and setComponent must be called on it before colour or size methods. On failure
     * the exception goes to the exception manager and null is returned.
     */
    public Object clone() {
        try {
            Border2 clone = (Border2) super.clone();
            clone.colors = null;
            clone.component = null;
            clone.decoration = null;
            return clone;
        } catch (CloneNotSupportedException ex) {
            QExceptionManager.getInstance().handle(ex);
            return null;
        }
    }

    /**
     * Example: horizontalInset 5 with a painter whose base offset is 3 gives 8; without a painter
     * it gives 5. The vertical inset plays no part.
     */
    private void updateInset() {
        effectiveInset = horizontalInset;
        if (decoration != null)
            effectiveInset += decoration.getBaseOffset();
    }

    public BasicFigure getColors() {
        return colors;
    }

    public void setColors(BasicFigure figure) {
        colors = figure;
    }

    /**
     * Background maps to the figure's line colour and foreground to its fill colour; both throw if
     * setColors has not been called.
     */
    public Color getBackgroundColor() {
        return colors.getLineColor();
    }

    public Color getForegroundColor() {
        return colors.getFillColor();
    }

    /**
     * Only a background change invalidates the painter; setForegroundColor leaves it as is.
     */
    public void setBackgroundColor(Color color) {
        colors.setLineColor(color);
        if (decoration != null)
            decoration.invalidate();
    }

    public void setForegroundColor(Color color) {
        colors.setFillColor(color);
    }

    public void setShapeType(int type) {
        shapeType = type;
        if (decoration != null)
            decoration.refresh();
    }

    public int getHorizontalInset() {
        return horizontalInset;
    }

    public void setHorizontalInset(int inset) {
        horizontalInset = inset;
        updateInset();
    }

    public int getVerticalInset() {
        return verticalInset;
    }

    public int getEffectiveInset() {
        return effectiveInset;
    }

    /**
     * Unlike the horizontal inset, this does not touch effectiveInset, so the south side is
     * unaffected.
     */
    public void setVerticalInset(int inset) {
        verticalInset = inset;
    }

    public int getDecorationWidth() {
        if (decoration == null)
            return 0;
        else
            return decoration.getHotspotX();
    }

    public int getDecorationHeight() {
        if (decoration == null)
            return 0;
        else
            return decoration.getHotspotY();
    }

    public int getShapeType() {
        return shapeType;
    }

    /**
     * Default outline: the container rectangle at its own position, one pixel wider and taller;
     * contentBounds is ignored. Example: container (0,0,100,50) gives a 101 by 51 rectangle.
     */
    protected Shape createShape(Rectangle2D containerBounds,
                                Rectangle2D contentBounds) {
        return new java.awt.geom.Rectangle2D.Double(containerBounds.getX(),
            containerBounds.getY(), containerBounds.getWidth() + 1.0D,
            containerBounds.getHeight() + 1.0D);
    }

    public void paintBorder(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        if (decoration != null) {
            decoration.paintBorder(g2);
            if (StyledTextBlock.debugMode)
                paintShape(g2);
        } else {
            paintShape(g2);
        }
    }

    /**
     * Passes the inner bounds as container and the outer bounds as content, fills with the
     * background colour and outlines with the shadow colour. Paint, clip and antialiasing hint are
     * saved first and restored afterwards so the caller's Graphics state is left as it was.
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
     * The base frame reserves no extra room on any side; subclasses return space for tabs here.
     */
    public int getSideInset(int side) {
        return 0;
    }

    /**
     * South adds the effective inset, every other side the horizontal inset. Example: side inset
     * 0, horizontal inset 5, painter offset 3: south gives 8, the others 5.
     */
    public int getTotalSideInset(int side) {
        if (side == SwingConstants.SOUTH)
            return getSideInset(side) + getEffectiveInset();
        else
            return getSideInset(side) + getHorizontalInset();
    }

    public Color getShadowColor() {
        return colors.getBorderColor();
    }

    public void setPaintEnabled(boolean enabled) {
        paintEnabled = enabled;
    }

    /**
     * The component must be non-null and colors set, since its background is copied from the frame
     * at once.
     */
    public void setComponent(JComponent comp) {
        component = comp;
        component.setBackground(getBackgroundColor());
    }

    public boolean isSideVisible(int side) {
        return true;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Invalidates the painter only on an actual change, so repeated calls with the same value do
     * not invalidate it.
     */
    public void setHighlighted(boolean flag) {
        if (highlighted != flag) {
            highlighted = flag;
            if (decoration != null)
                decoration.invalidate();
        }
    }

    /**
     * Paints the frame first, then the component at the offset getComponentLocation reports,
     * re-applying the frame colours on each paint so colour changes reach the component. The
     * translation is undone afterwards so later painting uses the original origin.
     */
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        paintBorder(g);
        if (component != null && paintEnabled) {
            int left = getSideInset(SwingConstants.WEST) +
                getHorizontalInset();
            int top = getSideInset(SwingConstants.NORTH) +
                getVerticalInset();
            g2.translate(left, top);
            StyledTextBlock.applyRenderHints(g2);
            component.setForeground(getForegroundColor());
            component.setBackground(getBackgroundColor());
            component.paint(g2);
            StyledTextBlock.applyEmptyHints(g2);
            g2.translate(-left, -top);
        }
    }

    public Point getComponentLocation() {
        int left = getHorizontalInset() + getSideInset(SwingConstants.WEST);
        int top = getVerticalInset() + getSideInset(SwingConstants.NORTH);
        return new Point(left, top);
    }

    public DoubleDimension getPreferredSize() {
        Rectangle2D bounds = getInnerBounds();
        return new DoubleDimension(bounds.getWidth(), bounds.getHeight());
    }

    /**
     * Placed at the west and north side insets; its size counts the horizontal inset twice and the
     * effective plus vertical insets, but no side insets. Example: component 100 by 40, insets 5,
     * no painter, side insets 0: (0,0,110,50).
     */
    public Rectangle2D getOuterBounds() {
        int x = getSideInset(SwingConstants.WEST);
        int y = getSideInset(SwingConstants.NORTH);
        int width = component.getWidth() + 2 * getHorizontalInset();
        int height = component.getHeight() + getEffectiveInset() + getVerticalInset();
        return new Rectangle(x, y, width, height);
    }

    /**
     * Always at the origin, sized as the component plus every side's full inset. Example:
     * component 100 by 40, insets 5, north side inset 21, others 0: 110 by 71.
     */
    public Rectangle2D getInnerBounds() {
        int left = getHorizontalInset() + getSideInset(SwingConstants.WEST);
        int right = getHorizontalInset() + getSideInset(SwingConstants.EAST);
        int top = getVerticalInset() + getSideInset(SwingConstants.NORTH);
        int bottom = getEffectiveInset() + getSideInset(SwingConstants.SOUTH);
        Dimension size = component.getSize();
        return new Rectangle(0, 0, (size.width + left) + right,
            (size.height + top) + bottom);
    }

    /**
     * Inverse of getInnerBounds less one pixel in each direction; fractions are dropped by the int
     * cast first. Example: 111.7 by 51 with insets 5 and no side insets gives a 100 by 40
     * component.
     */
    public void resizeComponent(double width, double height) {
        int left = getHorizontalInset() + getSideInset(SwingConstants.WEST);
        int right = getHorizontalInset() + getSideInset(SwingConstants.EAST);
        int top = getVerticalInset() + getSideInset(SwingConstants.NORTH);
        int bottom = getEffectiveInset() + getSideInset(SwingConstants.SOUTH);
        int w = (int) width - left - right - 1;
        int h = (int) height - top - bottom - 1;
        component.setSize(w, h);
    }

    /**
     * Grows size in place to at least the component's minimum plus the insets and never shrinks a
     * dimension. Example: minimum 50 by 20, insets 5: size 40 by 100 becomes 60 by 100.
     */
    public void expandToMinimum(DoubleDimension size) {
        int left = getHorizontalInset() + getSideInset(SwingConstants.WEST);
        int right = getHorizontalInset() + getSideInset(SwingConstants.EAST);
        int top = getVerticalInset() + getSideInset(SwingConstants.NORTH);
        int bottom = getEffectiveInset() + getSideInset(SwingConstants.SOUTH);
        Dimension minimum = component.getMinimumSize();
        minimum.width += left + right;
        minimum.height += top + bottom;
        if (size.getWidth() < minimum.getWidth())
            size.setWidth(minimum.getWidth());
        if (size.getHeight() < minimum.getHeight())
            size.setHeight(minimum.getHeight());
    }

    /**
     * Records the shape type and, only while a painter exists, a frame marker that restoreState
     * uses to recreate one.
     */
    public void storeState(Hashtable table) {
        table.put("shapeType", new Integer(shapeType));
        if (decoration != null)
            table.put("frame", new Integer(1));
    }

    /**
     * Each key is optional. Colours are read as RGB integers through the setters, so an existing
     * painter is invalidated; a frame entry replaces any current painter with a fresh one and
     * recomputes the inset, while its absence leaves the current painter in place.
     */
    public void restoreState(Hashtable table) {
        if (table.containsKey("background"))
            setBackgroundColor(new Color(((Number) table.get("background")).intValue()));
        if (table.containsKey("foreground"))
            setForegroundColor(new Color(((Number) table.get("foreground")).intValue()));
        if (table.containsKey("shapeType"))
            setShapeType(((Number) table.get("shapeType")).intValue());
        if (table.containsKey("frame")) {
            decoration = new BorderPainter(this);
            decoration.invalidate();
            updateInset();
        }
    }

    /**
     * Writes the state-key attribute only when getStateKey, which subclasses override, differs
     * from the base key ignoring case; the element is returned for chaining.
     */
    public XmlElement saveAttributes(XmlElement e) {
        if (!decodeKey("").equalsIgnoreCase(getStateKey())) {
            XmlUtil.setElementAttribute(e, decodeKey(""), getStateKey());
        }
        return e;
    }

    /**
     * Reads nothing at this level; subclasses parse their own attributes and then call this.
     */
    public void readElement(Element e, Map defines) {
    }

    /**
     * XORs each character with one of five constants picked by its index modulo 5; applying it
     * twice returns the input.
     */
    private static String decodeKey(String key)
    {
        char[] charArray = key.toCharArray();
        int lenght = charArray.length;
        for (int i = 0; i < lenght; i++)
        {
            switch (i % 5) {
                case 0:
                    charArray[i] ^= (char) 0x31;
                    break;
                case 1:
                    charArray[i] ^= (char) 0x1e;
                    break;
                case 2:
                    charArray[i] ^= (char) 0x16;
                    break;
                case 3:
                    charArray[i] ^= (char) 0x7d;
                    break;
                default:
                    charArray[i] ^= (char) 0x5a;
                    break;
            }
        }
        return new String(charArray);
    }
}
