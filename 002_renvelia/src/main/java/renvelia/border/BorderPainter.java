/*
 * Paints a resizable frame for a Border2 model from four corner icons, four stretched edge strips
 * and filled background bands just inside them, plus, for shape types 2 through 9, a state icon
 * set into one side. Every image is looked up in Localizer by key and tinted by createMaskedIcon,
 * which fills the model's background color, cuts it to a mask's alpha and draws a texture over it.
 * loadEdgeColors samples one pixel line per edge image, and the length of each resulting Color
 * array is used as that edge's thickness throughout the layout math. The constructor loads only
 * the edge colors, so refresh (or loadCornerIcons and loadStateIcon) must run before
 * getIconPosition or paintBorder. paintBorder then chooses the plain or the state layout and
 * caches the scaled edge strips until the inner bounds change size or refresh sets needsRepaint.
 */
package renvelia.border;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import lorrodor.common.i18n.Localizer;

/**
 * Paints a textured border from corner, edge and state icons.
 */
public class BorderPainter {
    /**
     * Static and public, so shared by every painter; it shifts the state icon's hotspot away from
     * its edge in getIconPosition.
     */
    public static int spacing = 3;
    /**
     * Hotspot insets inside the state icon; for the left and right side cases the two values swap
     * axes.
     */
    private static int horizontalInset = 4;
    private static int verticalInset = 5;
    /**
     * A dash pattern of {1, 0} has a zero-length gap, so lines stroked with it come out
     * continuous; paintStateBorder installs it on the caller's Graphics and does not restore the
     * previous stroke.
     */
    private static final Stroke dashedStroke;

    /**
     * Indexed directly by model.getShapeType(), so the shape type must lie in 0..9 or
     * loadStateIcon throws ArrayIndexOutOfBoundsException; entries 0 and 1 are null, which leaves
     * those shape types without a state icon.
     */
    private static final String[] stateImageKeys = {
            null,
            null,
            xorDecode(""),
            xorDecode(""),
            xorDecode(""),
            xorDecode(""),
            xorDecode(""),
            xorDecode(""),
            xorDecode(""),
            xorDecode(""),
    };

    /**
     * One Color per pixel along the sampled edge image; each array's length is the thickness of
     * that edge's strip and is used as an offset in painting and in getEdgeSize.
     */
    private Color[] topColors;
    private Color[] leftColors;
    private Color[] bottomColors;
    private Color[] rightColors;

    /**
     * Built by loadCornerIcons and still null until it runs, so painting or positioning before
     * then fails on the first corner access.
     */
    private Icon bottomLeftCorner;
    private Icon topLeftCorner;
    private Icon bottomRightCorner;
    private Icon topRightCorner;


    /**
     * Edge strips scaled to the current gap between corners, rebuilt only when the matching inner
     * dimension changes or needsRepaint is set.
     */
    private Icon topEdgeIcon;
    private Icon leftEdgeIcon;
    private Icon bottomEdgeIcon;
    private Icon rightEdgeIcon;
    /**
     * Null for shape types 0 and 1; getEdgeSize dereferences it without a check in the side cases.
     */
    private Icon stateIcon;

    private Border2 model;

    /**
     * Starts true so the first paint builds the edge strips, which are null before that.
     */
    private boolean needsRepaint = true;
    /**
     * Inner bounds size at the last paint: a width change rebuilds the top and bottom strips, a
     * height change the left and right ones.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;

    /**
     * Written by both getIconPosition and paintStateBorder, so each call overwrites what the other
     * left; when no case assigns them, the previous values carry over.
     */
    protected int iconX = 0;
    protected int iconY = 0;

    static {
        dashedStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, new float[]{1.0f, 0.0f}, 0f);
    }

    /**
     * topColors is always null for a new instance, so loadEdgeColors always runs here; corner and
     * state icons are not loaded.
     */
    public BorderPainter(Border2 model) {
        this.model = model;
        if (topColors == null)
            loadEdgeColors();
    }

    public int getBaseOffset() {
        return 0;
    }

    /**
     * Fixed offsets, independent of the model's state.
     */
    public int getHotspotX() {
        return -2;
    }

    public int getHotspotY() {
        return -1;
    }

    /**
     * Edge codes 1, 3, 5 and 7 select top, right, bottom and left; any other code gives 0. When
     * the state icon sits on the asked edge, its extent replaces the strip thickness: shape type 2
     * with a 12-pixel-tall icon and four top colors returns 12 for edge 1 but 4 for shape type 0.
     */
    public int getEdgeSize(int edge) {
        int state = model.getShapeType();
        switch (edge) {
            case 1:
                if (state == 2 || state == 3)
                    return stateIcon.getIconHeight();
                return topColors.length;
            case 3:
                if (state == 8 || state == 9)
                    return stateIcon.getIconWidth();
                return rightColors.length;
            case 5:
                if (state == 4 || state == 5)
                    return stateIcon.getIconHeight();
                return bottomColors.length;
            case 7:
                if (state == 6 || state == 7)
                    return stateIcon.getIconWidth();
                return leftColors.length;
            default:
                return 0;
        }
    }

    /**
     * -1 means no state icon is loaded.
     */
    public int getStateIconHeight() {
        if (stateIcon != null)
            return stateIcon.getIconHeight();
        return -1;
    }

    /**
     * Returns the state icon's top-left corner (iconX, iconY) plus a hotspot inside it (iconPosX,
     * iconPosY). Example for shape type 2 with outer x 0 and a 10-pixel-wide top-left corner:
     * iconX = 10, iconY = 0, hotspot (4, 5 + 3 - 1 = 7), giving (14, 7). Without a state icon the
     * point is whatever iconX and iconY last held.
     */
    public Point getIconPosition() {
        boolean debug = StyledTextBlock.debugMode;
        int iconPosX = 0;
        int iconPosY = 0;

        Rectangle2D innerBounds = model.getInnerBounds();
        Rectangle2D outerBounds = model.getOuterBounds();
        int state = model.getShapeType();

        int o = 0;
        // te is where the top-right corner starts across the inner width, le is just above the
        // bottom-left corner, and br and bi are the same two positions for the bottom-right
        // corner.
        int lx = (int)outerBounds.getX();
        int te = (int)innerBounds.getWidth() - topRightCorner.getIconWidth();
        int ti = 0;
        int be = (int)outerBounds.getX();
        int le = (int)innerBounds.getHeight() - bottomLeftCorner.getIconHeight() - 1;
        int br = (int)innerBounds.getWidth() - bottomRightCorner.getIconWidth();
        int bi = (int)innerBounds.getHeight()-bottomRightCorner.getIconHeight()-1;

        if (stateIcon != null) {

            int w = stateIcon.getIconWidth();
            int h = stateIcon.getIconHeight();

            // in debug mode every case falls through to the following ones
            switch (state) {
                // Left edge, directly below the top-left corner.
                case 6:
                    iconX = spacing - 1;
                    iconY = o + topLeftCorner.getIconHeight();
                    iconPosX = verticalInset;
                    iconPosY = horizontalInset;
                    if (!debug)
                        break;
                // Left edge, ending just above the bottom-left corner.
                case 7:
                    iconPosX = spacing - 1 + verticalInset;
                    iconPosY = w - horizontalInset;
                    iconX = 0;
                    iconY = le-stateIcon.getIconHeight();
                    if (!debug)
                        break;
                // Top edge, directly right of the top-left corner.
                case 2:
                    iconPosX = horizontalInset;
                    iconPosY = verticalInset + spacing - 1;
                    iconX = lx + topLeftCorner.getIconWidth();
                    iconY = 0;
                    if (!debug)
                        break;
                // Top edge, right-aligned against the top-right corner, with the hotspot measured
                // back from the icon's right side.
                case 3:
                    iconPosX = w - horizontalInset;
                    iconPosY = verticalInset + spacing - 1;
                    iconX = te-stateIcon.getIconWidth();
                    iconY = 0;
                    if (!debug)
                        break;
                // Bottom edge next to the bottom-left corner; the hotspot is measured up from the
                // icon's bottom.
                case 4:
                    iconPosX = horizontalInset;
                    iconPosY = h-verticalInset-spacing-1;
                    iconX = be + bottomLeftCorner.getIconWidth();
                    iconY = (int)innerBounds.getHeight()-stateIcon.getIconHeight();
                    if (!debug)
                        break;
                // Bottom edge, right-aligned against the bottom-right corner.
                case 5:
                    iconPosX = w - horizontalInset;
                    iconPosY = h-verticalInset-spacing-1;
                    iconX = br - stateIcon.getIconWidth();
                    iconY = (int)innerBounds.getHeight()-stateIcon.getIconHeight();
                    if (!debug)
                        break;
                // Right edge, directly below the top-right corner.
                case 8:
                    iconPosX = h-verticalInset-spacing-1;
                    iconPosY = horizontalInset;
                    iconX = (int)innerBounds.getWidth()-stateIcon.getIconWidth();
                    iconY = ti + topRightCorner.getIconHeight();
                    if (!debug)
                        break;
                // Right edge, ending just above the bottom-right corner.
                case 9:
                    iconPosX = h-verticalInset-spacing-1;
                    iconPosY = w - horizontalInset;
                    iconX = (int)innerBounds.getWidth()-stateIcon.getIconWidth();
                    iconY = bi - stateIcon.getIconHeight();
                    if (!debug)
                        break;
                // Only the hotspot is reset here; iconX and iconY keep their earlier values.
                default:
                    iconPosX = 0;
                    iconPosY = 0;
            }
        }


        return new Point((iconX+iconPosX), (iconY+iconPosY));
    }

    /**
     * Reloads colors, then corners, then the state icon, so highlight and background changes reach
     * every image; needsRepaint makes the next paint rebuild the cached strips, and the canvas
     * repaint is requested only once a main window exists.
     */
    public void refresh() {
        loadEdgeColors();
        loadCornerIcons();
        loadStateIcon();
        needsRepaint = true;
        if (QMainApp.getMainWindow() != null)
            QMainApp.getMainWindow().getCanvas().repaint();
    }

    public void invalidate() {
        refresh();
    }

    /**
     * Shape type 0 takes the plain layout; every other shape type goes through the state layout.
     */
    public void paintBorder(Graphics2D g) {
        if (model.getShapeType() == 0) {
            paintPlainBorder(g);
            if (!StyledTextBlock.debugMode)
                return;
        }
        paintStateBorder(g);
    }

    /**
     * A null key clears any previous state icon so the state layout stops drawing it.
     */
    public void loadStateIcon() {
        String id = stateImageKeys[model.getShapeType()];
        if (id == null) {
            stateIcon = null;
            if (!StyledTextBlock.debugMode)
                return;
        }
        stateIcon = createMaskedIcon(id);
    }

    public void loadCornerIcons() {
        String state;

        // The corner key suffix depends only on whether the shape type is 0; each corner then
        // appends it to its own prefix.
        if (model.getShapeType() == 0) {
            state = xorDecode("");
            if (StyledTextBlock.debugMode)
                state = xorDecode("");

        } else
            state= xorDecode("");
        bottomLeftCorner = createMaskedIcon(xorDecode("") + state);
        topLeftCorner = createMaskedIcon(xorDecode("") + state);
        bottomRightCorner = createMaskedIcon(xorDecode("") + state);
        topRightCorner = createMaskedIcon(xorDecode("") + state);
    }

    /**
     * Loads a mask and a texture for the same id; highlighting changes only the texture key. The
     * result is always the mask's size, so any part of the texture outside it is cut off.
     */
    private Icon createMaskedIcon(String id) {
        String light;
        if (model.isHighlighted()) {
            light=xorDecode("");
            if (StyledTextBlock.debugMode)
                light="";
        } else light ="";

        Icon mask = Localizer.getInstance().getIcon(xorDecode("") + id);
        Icon image = Localizer.getInstance().getIcon(xorDecode("") + light + "" + id);

        // The background color is filled and then masked with DstIn, which keeps it only where the
        // mask is opaque, scaled by the mask's alpha.
        BufferedImage tmpImage = new BufferedImage(mask.getIconWidth(), mask.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = tmpImage.createGraphics();
        g2.setColor(model.getBackgroundColor());
        g2.fillRect(0,0,mask.getIconWidth(),mask.getIconHeight());
        g2.setComposite(AlphaComposite.DstIn);
        mask.paintIcon(null,g2,0,0);

        // The tinted shape is copied first and the texture painted over it with the default
        // source-over rule, so transparent texture pixels show the tint.
        BufferedImage maskedImage = new BufferedImage(mask.getIconWidth(), mask.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g3 = maskedImage.createGraphics();
        g3.drawImage(tmpImage, 0, 0, null);
        image.paintIcon(null,g3,0,0);

        return new ImageIcon(maskedImage);
    }

    /**
     * Same tint and mask steps as createMaskedIcon, followed by a stretch to w by h; w or h of
     * zero or less makes the BufferedImage constructor throw IllegalArgumentException, which
     * happens when the corners leave no room along an edge.
     */
    private Icon createScaledMaskedIcon(String id,int w, int h) {
        String light;
        if (model.isHighlighted()) {
            light=xorDecode("");
            if (StyledTextBlock.debugMode)
                light="";
        } else light ="";
        
        Icon mask = Localizer.getInstance().getIcon(xorDecode("") + id);
        Icon image = Localizer.getInstance().getIcon(xorDecode("") + light + "" + id);

        BufferedImage tmpImage = new BufferedImage(mask.getIconWidth(), mask.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = tmpImage.createGraphics();
        g2.setColor(model.getBackgroundColor());
        g2.fillRect(0,0,mask.getIconWidth(),mask.getIconHeight());
        g2.setComposite(AlphaComposite.DstIn);
        mask.paintIcon(null,g2,0,0);

        BufferedImage maskedImage = new BufferedImage(mask.getIconWidth(), mask.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g3 = maskedImage.createGraphics();
        g3.drawImage(tmpImage, 0, 0, null);
        image.paintIcon(null,g3,0,0);



        // drawImage with a target size stretches the whole masked image to exactly w by h.
        BufferedImage scaledImage = new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
        Graphics2D g4 = scaledImage.createGraphics();
        g4.drawImage(maskedImage,0,0,w,h,null);

        return new ImageIcon(scaledImage);
    }

    /**
     * Each edge image key combines a fixed prefix, the highlight segment and the edge's name; the
     * array length is the image's longer side, since sampleColors walks along that side.
     */
    public void loadEdgeColors() {
        Icon ie;
        boolean debug = StyledTextBlock.debugMode;
        String light;
        if (model.isHighlighted()) {
            light =xorDecode("");
            if (debug)
                light ="";
        } else {
            light ="";
        }

        ie = Localizer.getInstance().getIcon(xorDecode("") + light + ""+ xorDecode("") );
        topColors = new Color[Math.max(ie.getIconHeight(), ie.getIconWidth())];
        sampleColors(ie, topColors,false);

        ie = Localizer.getInstance().getIcon(xorDecode("") + light + ""+ xorDecode("") );
        leftColors = new Color[Math.max(ie.getIconHeight(), ie.getIconWidth())];
        sampleColors(ie, leftColors, false);

        ie = Localizer.getInstance().getIcon(xorDecode("") + light + ""+ xorDecode("") );
        bottomColors = new Color[Math.max(ie.getIconHeight(), ie.getIconWidth())];
        // Bottom and right samples are stored in reverse order, mirroring them relative to the top
        // and left arrays.
        sampleColors(ie, bottomColors, true);

        ie = Localizer.getInstance().getIcon(xorDecode("") + light + ""+ xorDecode("") );
        rightColors = new Color[Math.max(ie.getIconHeight(), ie.getIconWidth())];
        sampleColors(ie, rightColors, true);

        if (UndoableAction.buttonCount != 0)
            StyledTextBlock.debugMode = !debug;
    }

    /**
     * Renders the icon into an ARGB buffer and reads the first row when the image is at least as
     * wide as it is tall, otherwise the first column; a square image counts as a row. With
     * reverse, pixel 0 of a three-entry array lands at index 2. Color(r, true) keeps each pixel's
     * alpha.
     */
    private void sampleColors(Icon ie, Color[] colors, boolean reverse) {
        boolean debug = StyledTextBlock.debugMode;
        BufferedImage bi = new BufferedImage(ie.getIconWidth(), ie.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        ie.paintIcon(null, bi.createGraphics(), 0, 0);

        boolean topBottom = false;
        if (ie.getIconWidth() >= ie.getIconHeight())
            topBottom = true;

        for (int i=0;i < colors.length; i++) {
            Color c;
            int r;
            if (topBottom) {
                r = bi.getRGB(i, 0);
                if (debug)
                    r = bi.getRGB(0, i);
            } else
                r = bi.getRGB(0, i);
            c = new Color(r, true);

            if (reverse) {
                colors[colors.length - i - 1] = c;
                if (debug)
                    colors[i] = c;
            } else
                colors[i] = c;
            if (debug)
                break;
        }
    }

    /**
     * te and ti place the top-left corner, be is the right edge of the top row, lx is the
     * top-right corner's y, tx and o place the bottom-left corner, and bi and bl place the
     * bottom-right one. A state icon on one side moves that side's frame line so the strip meets
     * the icon.
     */
    private void paintStateBorder(Graphics2D g) {
        boolean debug = StyledTextBlock.debugMode;
        Rectangle2D innerBounds = model.getInnerBounds();
        int state = model.getShapeType();

        int te = (int)innerBounds.getX();
        int ti = (int)innerBounds.getY();
        int be = (int)innerBounds.getX()+(int)innerBounds.getWidth();
        int lx = (int)innerBounds.getY();
        int tx = (int)innerBounds.getX();
        int o = (int)innerBounds.getY()+(int)innerBounds.getHeight();
        int bi = (int)innerBounds.getX()+(int)innerBounds.getWidth();
        int bl = (int)innerBounds.getY()+(int)innerBounds.getHeight();

        if (stateIcon != null) {

            int w = stateIcon.getIconWidth();
            int h = stateIcon.getIconHeight();

            // in debug mode every case falls through to the following ones
            switch (state) {
                // Left-side cases move the left line right: an icon 12 wide with 4 left colors
                // sets te = tx = 8, so the strip ends flush with the icon's right side.
                case 6:
                    iconX = 0;
                    iconY = ti+topLeftCorner.getIconHeight()-1;
                    te = w-leftColors.length;
                    tx = te;
                    if (!debug)
                        break;
                case 7:
                    iconX = 0;
                    iconY=o-h-bottomLeftCorner.getIconHeight()+1;
                    te = w-leftColors.length;
                    tx = te;
                    if (!debug)
                        break;
                // Top-side cases move the top line down: an icon 12 tall with 4 top colors sets ti
                // = lx = 8, so the top strip ends flush with the icon's bottom.
                case 2:
                    iconX = topLeftCorner.getIconWidth();
                    iconY=0;
                    ti = h-topColors.length;
                    lx=ti;
                    if (!debug)
                        break;
                case 3:
                    iconX = be - w - topRightCorner.getIconWidth();
                    iconY = 0;
                    ti = h - topColors.length;
                    lx = ti;
                    if (!debug)
                        break;
                // Bottom-side cases place the icon at the bottom of the inner height and lift the
                // bottom line so the strip covers the icon's top rows.
                case 4:
                    iconX = bottomLeftCorner.getIconWidth();
                    iconY = (int)innerBounds.getHeight()-h;
                    o = iconY+bottomColors.length;
                    bl = o;
                    if (!debug)
                        break;
                case 5:
                    iconX = bi - w - bottomRightCorner.getIconWidth();
                    iconY = (int)innerBounds.getHeight()-h;
                    o = iconY+bottomColors.length;
                    bl = o;
                    if (!debug)
                        break;
                // Right-side cases put the icon against the inner width and pull the right line in
                // to the icon's left part.
                case 8:
                    iconX = (int)innerBounds.getWidth() - w - 1;
                    iconY = lx+topRightCorner.getIconHeight();
                    be = iconX+rightColors.length+1;
                    bi = be;
                    if (!debug)
                        break;
                case 9:
                    iconX = (int)innerBounds.getWidth() - w - 1;
                    iconY = bl-h-bottomRightCorner.getIconHeight();
                    be = iconX+rightColors.length+1;
                    bi = be;
                    if (!debug)
                        break;
                default:
                    iconX = 0;
                    iconY = 0;
            }
        }

        // Four background bands sit just inside the strips: the top band is
        // model.getVerticalInset() high, the left and right bands are model.getHorizontalInset()
        // wide, and the bottom band is model.getEffectiveInset() high.
        g.setColor(model.getBackgroundColor());
        g.fillRect((te+topLeftCorner.getIconWidth()),
                (ti+topColors.length),
                (be-topRightCorner.getIconWidth()-(te+topLeftCorner.getIconWidth())),
                model.getVerticalInset());
        g.fillRect((te+leftColors.length),
                (ti+topLeftCorner.getIconHeight()),
                model.getHorizontalInset(),
                (o-bottomLeftCorner.getIconHeight()-(ti+topLeftCorner.getIconHeight())));
        g.fillRect((tx+bottomLeftCorner.getIconWidth()),
                (o-model.getEffectiveInset()-bottomColors.length),
                (bi-bottomRightCorner.getIconWidth()-(tx+bottomLeftCorner.getIconWidth())),
                model.getEffectiveInset());
        g.fillRect((be-model.getHorizontalInset()-rightColors.length),
                (lx+topRightCorner.getIconHeight()),
                model.getHorizontalInset(),
                (bl-bottomRightCorner.getIconHeight()-(lx+topRightCorner.getIconHeight())));

        // Corners are painted after the bands so they cover any overlap at the ends of the bands.
        topLeftCorner.paintIcon(null,g,te,ti);
        topRightCorner.paintIcon(null,g,be-topRightCorner.getIconWidth(),lx);
        bottomLeftCorner.paintIcon(null,g,tx,o-bottomLeftCorner.getIconHeight());
        bottomRightCorner.paintIcon(null,g,bi-bottomRightCorner.getIconWidth(),bl-bottomRightCorner.getIconHeight());
        g.setStroke(dashedStroke);
        // Each strip's length is the gap between its two corners, so the edges stretch with the
        // bounds while the corners keep their size.
        if (lastWidth != (int)innerBounds.getWidth() || needsRepaint)
            topEdgeIcon = createScaledMaskedIcon(xorDecode(""), be-topRightCorner.getIconWidth()-(te+topLeftCorner.getIconWidth()),topColors.length);
        topEdgeIcon.paintIcon(null, g, te+topLeftCorner.getIconWidth(), ti);
        if (lastHeight != (int)innerBounds.getHeight() || needsRepaint)
            leftEdgeIcon = createScaledMaskedIcon(xorDecode(""), leftColors.length, o-bottomLeftCorner.getIconHeight()-(ti+topLeftCorner.getIconHeight()));
        leftEdgeIcon.paintIcon(null, g, te, ti + topLeftCorner.getIconHeight());
        if (lastWidth != (int)innerBounds.getWidth() || needsRepaint)
            bottomEdgeIcon = createScaledMaskedIcon(xorDecode(""), bi-bottomRightCorner.getIconWidth()-(tx+bottomLeftCorner.getIconWidth()),bottomColors.length);
        bottomEdgeIcon.paintIcon(null, g, te+bottomLeftCorner.getIconWidth(), o - bottomColors.length);
        if (lastHeight != (int)innerBounds.getHeight() || needsRepaint)
            rightEdgeIcon = createScaledMaskedIcon(xorDecode(""), rightColors.length, bl - bottomRightCorner.getIconHeight() - (lx+topRightCorner.getIconHeight()));
        rightEdgeIcon.paintIcon(null, g, be-rightColors.length, lx+topRightCorner.getIconHeight());

        // Painted last so the state icon lies over the moved frame line.
        if (stateIcon != null)
            stateIcon.paintIcon(null, g, iconX, iconY);

        // Recorded only after a full paint, so a failure above leaves needsRepaint set for the
        // next attempt.
        lastHeight = (int)innerBounds.getHeight();
        lastWidth = (int)innerBounds.getWidth();
        needsRepaint = false;
    }



    /**
     * Same layout as paintStateBorder without any state icon or moved line; the top band is also
     * extended by model.getSideInset(1).
     */
    private void paintPlainBorder(Graphics2D g) {

        Rectangle2D innerBounds = model.getInnerBounds();

        int te = (int)innerBounds.getX();
        int ti = (int)innerBounds.getY();
        int be = (int)innerBounds.getX()+(int)innerBounds.getWidth();
        int lx = (int)innerBounds.getY();
        int tx = (int)innerBounds.getX();
        int o = (int)innerBounds.getY()+(int)innerBounds.getHeight();
        int bi = (int)innerBounds.getX()+(int)innerBounds.getWidth();
        int bl = (int)innerBounds.getY()+(int)innerBounds.getHeight();


        g.setColor(model.getBackgroundColor());
        g.fillRect((te+topLeftCorner.getIconWidth()),
                (ti+topColors.length),
                (be-topRightCorner.getIconWidth()-(te+topLeftCorner.getIconWidth())),
                model.getVerticalInset()+model.getSideInset(1));
        g.fillRect((te+leftColors.length),
                (ti+topLeftCorner.getIconHeight()),
                model.getHorizontalInset(),
                (o-bottomLeftCorner.getIconHeight()-(ti+topLeftCorner.getIconHeight())));
        g.fillRect((tx+bottomLeftCorner.getIconWidth()),
                (o-model.getEffectiveInset()-bottomColors.length),
                (bi-bottomRightCorner.getIconWidth()-(tx+bottomLeftCorner.getIconWidth())),
                model.getEffectiveInset());
        g.fillRect((be-model.getHorizontalInset()-rightColors.length),
                (lx+topRightCorner.getIconHeight()),
                model.getHorizontalInset(),
                (bl-bottomRightCorner.getIconHeight()-(lx+topRightCorner.getIconHeight())));

        topLeftCorner.paintIcon(null,g,te,ti);
        topRightCorner.paintIcon(null,g,be-topRightCorner.getIconWidth(),lx);
        bottomLeftCorner.paintIcon(null,g,tx,o-bottomLeftCorner.getIconHeight());
        bottomRightCorner.paintIcon(null,g,bi-bottomRightCorner.getIconWidth(),bl-bottomRightCorner.getIconHeight());
        if (lastWidth != (int)innerBounds.getWidth() || needsRepaint)
            topEdgeIcon = createScaledMaskedIcon(xorDecode(""),be-topRightCorner.getIconWidth()-(te+topLeftCorner.getIconWidth()),topColors.length);
        topEdgeIcon.paintIcon(null,g,te+topLeftCorner.getIconWidth(),ti);
        if (lastHeight != (int)innerBounds.getHeight() || needsRepaint)
            leftEdgeIcon = createScaledMaskedIcon(xorDecode(""),leftColors.length,o-bottomLeftCorner.getIconHeight()-(ti+topLeftCorner.getIconHeight()));
        leftEdgeIcon.paintIcon(null,g,te,ti+topLeftCorner.getIconHeight());
        if (lastWidth != (int)innerBounds.getWidth() || needsRepaint)
            bottomEdgeIcon = createScaledMaskedIcon(xorDecode(""),bi-bottomRightCorner.getIconWidth()-(tx+bottomLeftCorner.getIconWidth()),bottomColors.length);
        bottomEdgeIcon.paintIcon(null,g,te+bottomLeftCorner.getIconWidth(),o-bottomColors.length);
        if (lastHeight != (int)innerBounds.getHeight() || needsRepaint)
            rightEdgeIcon = createScaledMaskedIcon(xorDecode(""),rightColors.length,bl-bottomRightCorner.getIconHeight()-(lx+topRightCorner.getIconHeight()));
        rightEdgeIcon.paintIcon(null,g,be-rightColors.length,lx+topRightCorner.getIconHeight());
        lastHeight = (int)innerBounds.getHeight();
        lastWidth = (int)innerBounds.getWidth();
        needsRepaint = false;
    }

    /**
     * XORs each character with one of five fixed values chosen by its index mod 5; output length
     * equals input length, and applying it twice returns the input.
     */
    private static String xorDecode(String str)
    {
        char[] ret = str.toCharArray();
        for (int i = 0,n = ret.length; i < n; i++){
            ret[i] = (char) (ret[i] ^ ((i%5 == 0) ? 75 : ((i%5 == 1) ? 45 : ((i%5 == 2) ? 115 : ((i%5 == 3) ? 73 : 33)))));
        }
        return new String(ret);
    }
}
