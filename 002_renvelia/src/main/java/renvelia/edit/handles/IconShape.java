/*
 * A handle for an edit tool that paints an icon near a point on the canvas and tests clicks
 * against that icon's rectangle. The icon is drawn at the position plus an offset. setIcon and
 * setCanvasSize recompute that offset so the icon is centred around the position, shifted by half
 * the canvas size, and setOffset can override it until the next recompute. paint, hitTest and
 * getBounds all use the same position-plus-offset rectangle, so what is drawn is what is hit.
 * Subclasses change the placement and the cursor.
 */
package renvelia.edit.handles;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

import lorrodor.common.i18n.Localizer;

/**
 * An IconShape is a movable handle that is drawn as an icon on an editing canvas.
 */
public class IconShape {

    protected static int defaultSize=10;

    /**
     * Loaded once through the Localizer when the class is initialised; every new handle starts
     * with this icon.
     */
    private final static Icon defaultIcon=Localizer.getInstance().getIcon("handle");
    protected Shape shape;

    protected Cursor normalCursor;

    protected EditTool owner;

    protected Point2D position;
    protected Icon icon;
    protected Dimension offset;

    private Dimension canvasSize;
    private boolean visible;

    public IconShape(EditTool owner)
    {
        this.owner = owner;
        position = new Point2D.Double();
        visible = true;
        // A zero canvas size makes the first offset just minus half the icon size, for example
        // (-5,-5) for a 10x10 icon.
        canvasSize = new Dimension(0,0);
        // Must run after canvasSize is assigned, because updateOffset reads it.
        setIcon(defaultIcon);
    }

    public void setIcon(Icon iconIn)
    {
        this.icon = iconIn;
        // The recomputed offset replaces any value set earlier through setOffset.
        updateOffset();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setCanvasSize(Dimension canvasSize) {
        this.canvasSize = canvasSize;
        updateOffset();
    }

    public Dimension getCanvasSize() {
        return canvasSize;
    }

    public void setZoom(double zoom)
    {
    }

    public void paint(Graphics2D g2d)
    {
        if (visible) {
            // Translating to the position lets the icon be painted at the offset alone;
            // translating back restores the caller's transform.
            g2d.translate(position.getX(), position.getY());
            icon.paintIcon(null, g2d, (int)offset.getWidth(), (int)offset.getHeight());
            g2d.translate(-position.getX(), -position.getY());
        }
    }

    public boolean hitTest(Point2D point, double margin)
    {
        // Moves the point into the icon's own coordinates. With position (100,50), offset (-5,-5),
        // a 10x10 icon and margin 2, the point (106,50) gives x 11 < 12 and hits, while (107,50)
        // gives 12 and misses.
        Point2D op =
          new Point2D.Double(point.getX()-position.getX() - offset.getWidth(),
                             point.getY()-position.getY() - offset.getHeight());
        // The icon box is widened by the margin on every side; left and top edges are inclusive,
        // right and bottom exclusive.
        return (op.getX()>=-margin && op.getX()<icon.getIconWidth()+margin &&
                op.getY()>=-margin && op.getY()<icon.getIconHeight()+margin);
    }

    public void setPosition(double x, double y)
    {
        position.setLocation(x,y);
    }

    public Point2D getPosition()
    {
        // Returns the live point, so changes made through it move the handle without going through
        // setPosition.
        return position;
    }

    public int getX()
    {
        // The cast truncates the fractional part toward zero.
        return (int)position.getX();
    }

    public int getY()
    {
        return (int)position.getY();
    }

    public int getWidth()
    {
        return icon.getIconWidth();
    }

    public int getHeight()
    {
        return icon.getIconHeight();
    }


    public Cursor getCursor()
    {
        return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    }

    public Rectangle2D getBounds()
    {
        return new Rectangle2D.Double(position.getX() + offset.getWidth(), position.getY() + offset.getHeight(), icon.getIconWidth(), icon.getIconHeight());
    }

    public void setOffset(Point2D point) {
        // Writes into the current offset in place, truncating, and lasts until setIcon or
        // setCanvasSize recompute it.
        offset.width = (int)point.getX();
        offset.height = (int)point.getY();
    }

    /**
     * The top-left corner is minus half the icon size plus half the canvas size, so a 10x10 icon
     * on a 40x20 canvas gets offset (15,5).
     */
    private void updateOffset() {
        // center the icon on the canvas
        offset = new Dimension((int)(-icon.getIconWidth() / 2 + canvasSize.getWidth() / 2.0),
                               (int)(-icon.getIconHeight() / 2 + canvasSize.getHeight() / 2.0));
    }

    /**
     * Runs a XOR transform on the given string. Can be used to encode and decode.
     * @param src the string to transform
     * @return xored string
     */
    private static String xorDecode(String src) {
        char[] chars = src.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            final int seedBase = i % 5;
            int seed;
            switch (seedBase) {
            case 0:
                seed = 120;
                break;
            case 1:
                seed = 78;
                break;
            case 2:
                seed = 122;
                break;
            case 3:
                seed = 11;
                break;
            default:
                seed = 103;
                break;
            }
            chars[i] ^= seed;
        }
        return new String(chars);
    }
}
