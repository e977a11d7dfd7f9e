/*
 * Lets the user drag the start point of a PathMover's motion path, and draws the path from start
 * to end as a dotted trail that fades from green to red and ends in arrow icons. The constructor
 * loads the shared icons once, opens a StateChangeEdit, and builds three shapes: a start crosshair
 * whose icon merges a handle image with the source resource image, an end crosshair, and a label.
 * beginMouse records the drag origin and the picked handle. dragTo then either shifts the start
 * handle by the drag delta or slides the end handle onto the path, and finishDrag writes the start
 * point back to the owner and posts the edit. paint2 draws the trail, the end icon, a filtered
 * preview of the target image and the half-transparent start image.
 */
package renvelia.edit.handles;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.edit.link.PathMover;
import renvelia.node.SceneNode;
import renvelia.toolbar.CommandToolBar;
import renvelia.toolbar.ContextPopupMenu;
import renvelia.toolbar.MainMenu;
import renvelia.toolbar.ShapeOptionsPanel;
import renvelia.ui.DoubleDimension;
import renvelia.ui.ImageCache;
import renvelia.ui.ThumbnailCache;
import renvelia.component.PlayerCanvas;
import renvelia.v.undo.StateChangeEdit;

import lorrodor.common.resource.ImageResource;
import lorrodor.common.i18n.Localizer;

public class ArcHandle extends EditTool
{

    /**
     * Presentation name of the undoable edit, read from the localized "edit.curve" string in the
     * static block.
     */
    private static final String KEY;
    private static final float ARC_RADIUS = 18F;
    private static final Color GREEN_DOT;
    private static final Color RED_DOT;
    private static final float MARGIN = 10F;
    private static final int HIT_TOLERANCE = 5;
    private static final Color SHADOW_COLOR;
    /**
     * Shift of each shadow dot from the path point it shadows: 1.5 to the right and 2.61 down.
     */
    private static final DoubleDimension SHADOW_OFFSET;
    private static final double DOT_WIDTH = 1.5D;
    private static final double DOT_HEIGHT = 1.5D;
    /**
     * Used as the start handle's canvas size, and as the (2, 2) shift applied to the end point
     * when paintArrow draws with insert set.
     */
    private static final Dimension HANDLE_OFFSET;
    /**
     * Shared by every instance; they are loaded by the first constructor call, which finds
     * handleIcon still null.
     */
    private static Icon centerIcon;
    private static Icon handleIcon;
    private static Icon hoverIcon;
    private static Icon normalIcon;
    private static Icon activeIcon;
    private static Icon arrowIcon;
    private static Icon arrowHeadIcon;
    /**
     * Handle hit by the latest press or click; mouseReleased reads it to restore that handle's
     * normal icon, and a null value makes the release do nothing.
     */
    private IconShape lastHandle;
    PathMover owner;
    StateChangeEdit action;
    boolean snapping;
    Ellipse2D hitCircle;
    Ellipse2D dragCircle;
    /**
     * Mouse point saved by beginMouse; moveCenter measures the whole drag from here.
     */
    Point dragStart2;
    Point2D anchorPoint2;
    Shape clipShape;
    CrosshairShape startHandle;
    CrosshairShape endHandle;
    MoveShape label;
    /**
     * Merged image drawn at the start point, with arrowOffset giving its top-left corner relative
     * to that point.
     */
    Image arrowImage;
    Point2D arrowOffset;

    public ArcHandle(PathMover owner)
    {
        if(handleIcon == null)
        {
            handleIcon = Localizer.getInstance().getIcon(decryptString(""));
            hoverIcon = Localizer.getInstance().getIcon(decryptString(""));
            centerIcon = Localizer.getInstance().getIcon(decryptString(""));
            arrowIcon = Localizer.getInstance().getIcon(decryptString(""));
            arrowHeadIcon = Localizer.getInstance().getIcon(decryptString(""));
            normalIcon = Localizer.getInstance().getIcon(decryptString(""));
            activeIcon = Localizer.getInstance().getIcon(decryptString(""));
        }
        // The owner must be set before onBeginDrag, because that method reads the owner's current,
        // start and offset points.
        this.owner = owner;
        // The edit is opened here and closed in finishDrag, which calls end() before posting it to
        // the document.
        action = new StateChangeEdit(this.owner, KEY, true);
        onBeginDrag();
        selected = true;
    }

    public void clearItems()
    {
        super.clearItems();
        // After this call the tool must not be reused, because nearly every method dereferences
        // owner or the handles.
        owner = null;
        action = null;
        startHandle = null;
        endHandle = null;
        label = null;
        arrowImage = null;
    }

    public void setOwner(SceneNode nodes)
    {
        // The label's position depends on the start handle and the canvas width, so it is placed
        // again whenever the owner changes.
        super.setOwner(nodes);
        placeLabel();
    }

    protected void onBeginDrag()
    {
        // The order of the steps matters: updateArc needs endHandle, setImage needs startHandle,
        // and placeLabel needs both startHandle and label.
        Point2D p = owner.getCurrentPoint();
        endHandle = new CrosshairShape(this);
        endHandle.setIcon(normalIcon);
        endHandle.setPosition(p.getX(), p.getY());
        updateArc();
        startHandle = new CrosshairShape(this);
        setImage(Localizer.getInstance().getIcon(decryptString("")).getImage());
        label = new MoveShape(this);
        label.setIcon(Localizer.getInstance().getIcon(decryptString("")));
        placeLabel();
        addHandle(endHandle);
        addHandle(startHandle);
    }

    private void setImage(Image image)
    {
        ImageResource source = owner.getSource();
        // Places the source image so that its start offset lands on the centre of the handle
        // image. For a 24x24 image and a start offset of (10, 6), this gives (12-10, 12-6) = (2,
        // 6).
        arrowOffset = new java.awt.geom.Point2D.Double(image.getWidth(null) / 2 - owner.getStartOffset().getX(), image.getHeight(null) / 2 - owner.getStartOffset().getY());
        arrowImage = mergeImages(image, source.getResourceImage(), arrowOffset);
        startHandle.setIcon(new ImageIcon(arrowImage));
        startHandle.setCanvasSize(HANDLE_OFFSET);
        startHandle.setPosition((int)owner.getStartPoint().getX(), (int)owner.getStartPoint().getY());
        // Resets the offset to the merged image's top-left corner relative to the start point. In
        // the same example, (min(-10, -12), min(-6, -12)) = (-12, -12).
        arrowOffset.setLocation(Math.min(-owner.getStartOffset().getX(), -image.getWidth(null) / 2), Math.min(-owner.getStartOffset().getY(), -image.getHeight(null) / 2));
        startHandle.setOffset(arrowOffset);
    }

    private void placeLabel()
    {
        boolean strict = strictMode;
        // This local value of 2 hides the class constant of 10 for the rest of the method.
        char MARGIN = '\002';
        PlayerCanvas workArea = QMainApp.getMainWindow().getCanvas();
        int x;
        // keep the label inside the work area, flipping it to the other side of the handle if needed
        if(((startHandle.getX() + handleIcon.getIconWidth() / 2) + label.getWidth()) - MARGIN > workArea.getWidth())
        {
            // If the label would cross the right edge, it moves to the left of the handle.
            // Example: start x 500, icon width 20, label 80, canvas 560 gives 500+10+80-2 = 588 >
            // 560, so x = 500-10+2 = 492.
            x = (startHandle.getX() - handleIcon.getIconWidth() / 2) + MARGIN;
            if(strict)
                x = (startHandle.getX() + handleIcon.getIconWidth() / 2) - MARGIN;
        } else
        {
            x = (startHandle.getX() + handleIcon.getIconWidth() / 2) - MARGIN;
        }
        int y;
        // If the label would rise above the top edge, it drops below the handle. Example: start y
        // 30, icon height 20, label 30 gives 30-10-30+2 = -8 < 0, so y = 30+10-2 = 38.
        if(((startHandle.getY() - handleIcon.getIconHeight() / 2) - label.getHeight()) + MARGIN < 0)
        {
            y = (startHandle.getY() + handleIcon.getIconHeight() / 2) - MARGIN;
            if(strict)
                y = (startHandle.getY() - handleIcon.getIconHeight() / 2) + MARGIN;
        } else
        {
            y = (startHandle.getY() - handleIcon.getIconHeight() / 2) + MARGIN;
        }
        label.setPosition(x, y);
    }

    public void mouseMoved(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
        // Finds the handle within a 5-pixel radius. On a miss the result is null, which clears
        // lastHandle, so the following release is ignored.
        IconShape hoverHandle = findHandle(e.getPoint(), 5);
        if(hoverHandle == startHandle)
        {
            // Rebuilds the merged start image around the hover icon; the plain handle icon is
            // restored on release.
            setImage(((ImageIcon)hoverIcon).getImage());
            if(!strictMode)
            {
                QMainApp.getMainWindow().getCanvas().repaint();
                lastHandle = hoverHandle;
                return;
            }
        }
        if(hoverHandle == endHandle)
        {
            hoverHandle.setIcon(activeIcon);
            // Rechecks whether the end handle should be visible after its icon changes.
            updateArc();
        }
        QMainApp.getMainWindow().getCanvas().repaint();
        lastHandle = hoverHandle;
    }

    public void mouseClicked(MouseEvent e)
    {
        // Repeats the press handling. Swing delivers a click after the release, so the hover image
        // set here stays in place until the next release.
        IconShape hoverHandle = findHandle(e.getPoint(), 5);
        if(hoverHandle == startHandle)
        {
            setImage(((ImageIcon)hoverIcon).getImage());
            if(!strictMode)
            {
                QMainApp.getMainWindow().getCanvas().repaint();
                lastHandle = hoverHandle;
                return;
            }
        }
        if(hoverHandle == endHandle)
        {
            hoverHandle.setIcon(activeIcon);
            updateArc();
        }
        QMainApp.getMainWindow().getCanvas().repaint();
        lastHandle = hoverHandle;
    }

    public void mouseReleased(MouseEvent e)
    {
        if(lastHandle == null)
            return;
        if(lastHandle == startHandle)
        {
            // Undoes the press: the start image is rebuilt around the plain handle icon and the
            // end handle goes back to the normal icon.
            setImage(((ImageIcon)handleIcon).getImage());
            if(!strictMode)
            {
                QMainApp.getMainWindow().getCanvas().repaint();
                return;
            }
        }
        if(lastHandle == endHandle)
        {
            endHandle.setIcon(normalIcon);
            updateArc();
        }
        QMainApp.getMainWindow().getCanvas().repaint();
    }

    /**
     * Returns a new ARGB image (type 2) that is just large enough to hold imageA at the origin and
     * imageB at offsetB. If imageB is null, imageA is returned as it is.
     */
    public Image mergeImages(Image imageA, Image imageB, Point2D offsetB)
    {
        Image image = imageA;
        if(imageB != null)
        {
            // Computes the union box. For A 24x24 and B 40x30 at (-8, -3), the box runs from -8 to
            // 32 and from -3 to 27, so it is 40x30, with A drawn at (8, 3) and B at (0, 0).
            // Fractional offsets are truncated.
            double A = Math.min(0.0D, offsetB.getX());
            double B = Math.max(imageA.getWidth(null), offsetB.getX() + (double)imageB.getWidth(null));
            double C = Math.min(0.0D, offsetB.getY());
            double D = Math.max(imageA.getHeight(null), offsetB.getY() + (double)imageB.getHeight(null));
            image = new BufferedImage((int)(B - A), (int)(D - C), 2);
            Graphics2D g2d = ((BufferedImage)image).createGraphics();
            Point2D newA = new java.awt.geom.Point2D.Double(-A, -C);
            Point2D newB = new java.awt.geom.Point2D.Double(offsetB.getX() - A, offsetB.getY() - C);
            g2d.drawImage(imageA, (int)newA.getX(), (int)newA.getY(), null);
            g2d.drawImage(imageB, (int)newB.getX(), (int)newB.getY(), null);
        }
        return image;
    }

    private void updateArc()
    {
        PathMover mover = owner;
        // The end handle is shown only once the owner has changed and the start and end points are
        // more than 36 pixels apart, which is twice the 18-pixel gap kept at each end of the
        // trail.
        endHandle.setVisible(mover.hasChanged() && owner.getStartPoint().distance(owner.getEndPoint()) > 36D);
    }

    public final PathMover getModel()
    {
        return owner;
    }

    public void setSnapping(boolean snapping)
    {
        this.snapping = snapping;
    }

    public boolean isNear(Point2D p, double tolerance)
    {
        // Uses a fixed 5-pixel radius for every handle, whatever the tolerance argument is. Only
        // startHandle is dereferenced without a null check.
        return startHandle.hitTest(p, 5D) || endHandle != null && endHandle.hitTest(p, 5D) || label != null && label.hitTest(p, 5D);
    }

    public Cursor getCursorAt(Point2D p)
    {
        IconShape handle = findHandle(p, 5);
        if(handle != null)
            return handle.getCursor();
        else
            return getDefaultCursor();
    }

    public void beginMouse(MouseEvent e)
    {
        // Must run before dragTo, which reads activeHandle and, through moveCenter, dragStart2.
        dragStart2 = e.getPoint();
        activeHandle = findHandle(dragStart2, 5);
    }

    public Rectangle2D dragTo(Point2D p, boolean constrain)
    {
        if(activeHandle == startHandle)
        {
            // Snaps p in place first, so the start handle follows the snapped pointer.
            snapPoint(p, false);
            moveCenter(p);
            placeLabel();
            // A start-handle drag returns no area to repaint.
            if(!strictMode)
                return null;
        }
        if(activeHandle == endHandle)
        {
            Rectangle2D box = endHandle.getBounds();
            // Projects the pointer onto the path, so the end handle can only slide along it.
            Point2D pEnd = owner.intersectWithPath(p);
            endHandle.setPosition(pEnd.getX(), pEnd.getY());
            // Returns the union of the old and new bounds, so both positions get repainted.
            return box.createUnion(endHandle.getBounds());
        } else
        {
            return null;
        }
    }

    public void moveCenter(Point2D p)
    {
        // The owner's start point stays unchanged until finishDrag, so the offset always counts
        // from the original position. Example: a start of (100, 50) dragged from (200, 200) to
        // (210, 195) gives (110, 45).
        startHandle.setPosition((int)(owner.getStartPoint().getX() + p.getX() - dragStart2.getX()), (int)(owner.getStartPoint().getY() + p.getY() - dragStart2.getY()));
    }

    public void finishDrag()
    {
        // Commits the handle position, truncated to whole pixels, then closes the edit before
        // posting it, so the undo history holds the finished change.
        owner.setStartPoint((int)startHandle.getPosition().getX(), (int)startHandle.getPosition().getY());
        action.end();
        QMainApp.getMainWindow().getDocument().postEdit(action);
        QMainApp.getMainWindow().refreshActions();
    }

    public void paint2(Graphics2D g2d)
    {
        // Saves the graphics state, because the drawing below changes the colour, the rendering
        // hints and the composite.
        Color oldColor = g2d.getColor();
        Stroke oldStroke = g2d.getStroke();
        Paint oldPaint = g2d.getPaint();
        Composite orgComposite = g2d.getComposite();
        PathMover mover = owner;
        Point2D start = mover.getCurrentPoint();
        Point end = mover.getEndPoint();
        // The trail is drawn only when thumbnails are enabled. Curved paths use the sampled curve
        // and straight paths use the linear trail.
        if(ThumbnailCache.getInstance().isShowThumbnails())
            if(owner.isCurved())
            {
                paintDottedArc(g2d);
                if(strictMode)
                    paintGradientArc(g2d);
            } else
            {
                paintGradientArc(g2d);
            }
        // Centres the end icon on the end point.
        centerIcon.paintIcon(null, g2d, (int)(end.getX() - (double)(centerIcon.getIconWidth() / 2)), (int)(end.getY() - (double)(centerIcon.getIconHeight() / 2)));
        updateArc();
        if(mover.hasChanged())
        {
            BufferedImage image = mover.getTarget().getResourceImage();
            // The target image is shown through the 0.5 filter at the current point, shifted back
            // by the owner's end offset.
            Image newImage = ImageCache.getInstance().applyFilter(image, 0.5F);
            if(newImage != null)
                g2d.drawImage(newImage, (int)(start.getX() - mover.getEndOffset().getX()), (int)(start.getY() - mover.getEndOffset().getY()), null);
        }
        // Rule 3 is SRC_OVER; at alpha 0.5 the start image is drawn half transparent at the offset
        // worked out in setImage.
        g2d.setComposite(AlphaComposite.getInstance(3, 0.5F));
        g2d.drawImage(arrowImage, (int)(mover.getStartPoint().getX() + arrowOffset.getX()), (int)(mover.getStartPoint().getY() + arrowOffset.getY()), null);
        g2d.setPaint(oldPaint);
        g2d.setStroke(oldStroke);
        g2d.setColor(oldColor);
        g2d.setComposite(orgComposite);
    }

    private void paintGradientArc(Graphics2D g2d)
    {
        double x = 0.0D;
        double y = 0.0D;
        boolean flag5 = strictMode;
        Point start = owner.getStartPoint();
        Point end = owner.getEndPoint();
        int dx = (int)(end.getX() - start.getX());
        int dy = (int)(end.getY() - start.getY());
        // The path length in pixels; dots are placed every 3 pixels, starting 18 pixels in from
        // each end.
        double length = Math.sqrt((end.getX() - start.getX()) * (end.getX() - start.getX()) + (end.getY() - start.getY()) * (end.getY() - start.getY()));
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(SHADOW_COLOR);
        double i = 18D;
        // shadow dots along the straight line
        while(true)
        {
            if(i < length - 18D)
            {
                double t = i / length;
                x = owner.getStartPoint().getX() + (double)dx * t;
                y = owner.getStartPoint().getY() + (double)dy * t;
                Ellipse2D dot = new Ellipse2D.Double(x + SHADOW_OFFSET.getWidth(), y + SHADOW_OFFSET.getHeight(), 1.5D, 1.5D);
                g2d.fill(dot);
                i += 3D;
                if(flag5)
                    break;
                continue;
            }
            // Resets i to 18 so the coloured pass walks the same positions as the shadow pass.
            i = 18D;
            break;
        }
        // coloured dots fading from green to red
        while(i < length - 18D)
        {
            double t = i / length;
            // The colour fraction runs from 0 at the first dot to 1 at the last. For length 100
            // the dots sit at 18, 21, …, 81, and at i = 50 the fraction is 32/64 = 0.5, giving the
            // colour (136, 136, 18).
            double p = (i - 18D) / (length - 36D);
            x = owner.getStartPoint().getX() + (double)dx * t;
            y = owner.getStartPoint().getY() + (double)dy * t;
            int r = (int)((double)GREEN_DOT.getRed() * (1.0D - p) + (double)RED_DOT.getRed() * p);
            int g = (int)((double)GREEN_DOT.getGreen() * (1.0D - p) + (double)RED_DOT.getGreen() * p);
            int b = (int)((double)GREEN_DOT.getBlue() * (1.0D - p) + (double)RED_DOT.getBlue() * p);
            Color color = new Color(r, g, b);
            Ellipse2D.Double dot = new Ellipse2D.Double(x, y, 1.5D, 1.5D);
            g2d.setColor(color);
            g2d.fill(dot);
            i += 3D;
            if(flag5)
                return;
            if(flag5)
                break;
        }
        // The arrows are placed at the last dot, so they are drawn only when the line is longer
        // than both gaps plus the arrow width. For shorter lines no dots are drawn and x, y stay
        // at 0.
        if(length > 36F + (float)arrowIcon.getIconWidth())
        {
            Point2D p = new java.awt.geom.Point2D.Double(x, y);
            paintArrow(g2d, p, true);
            paintArrow(g2d, p, false);
        }
    }

    private void paintDottedArc(Graphics2D g2d)
    {
        double t = -1D;
        double endT = -1D;
        boolean flag4 = strictMode;
        Point2D p = new java.awt.geom.Point2D.Double();
        double tMin = owner.getBeginTime();
        // The curve parameter is stepped by 0.35 from 0 up to page minus begin time.
        double tMax = owner.getPage();
        double step = 0.35D;
        Point start = owner.getStartPoint();
        Point end = owner.getEndPoint();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(SHADOW_COLOR);
        double i = 0.0D;
        // find where the curve leaves the start icon and where it reaches the arrow, drawing the shadow in between
        while(i < tMax - tMin)
        {
            if(flag4)
                return;
            // t becomes the first parameter whose point lies more than 18 pixels from the start.
            // If that never happens, both t and endT stay at -1 and nothing coloured is drawn.
            if(t == -1D)
            {
                owner.interpolateCurved(p, i);
                if(Math.sqrt((p.getX() - start.getX()) * (p.getX() - start.getX()) + (p.getY() - start.getY()) * (p.getY() - start.getY())) > 18D)
                    t = i;
            } else
            if(endT == -1D)
            {
                owner.interpolateCurved(p, i);
                // endT becomes the first later parameter whose point lies within 18 pixels plus
                // half the arrow width of the end. Shadow dots are drawn only before that point.
                if(Math.sqrt((p.getX() - end.getX()) * (p.getX() - end.getX()) + (p.getY() - end.getY()) * (p.getY() - end.getY())) <= 18F + arrowIcon.getIconWidth() / 2)
                {
                    endT = i;
                    break;
                }
                g2d.fill(new Ellipse2D.Double(p.getX() + SHADOW_OFFSET.getWidth(), p.getY() + SHADOW_OFFSET.getHeight(), 1.5D, 1.5D));
            }
            i += step;
        }
        i = t;
        // coloured dots fading from green to red
        while(i < endT)
        {
            // The colour fraction is the share of the way from t to endT, as in the straight
            // version.
            double p1 = (i - t) / (endT - t);
            int r = (int)((double)GREEN_DOT.getRed() * (1.0D - p1) + (double)RED_DOT.getRed() * p1);
            int g = (int)((double)GREEN_DOT.getGreen() * (1.0D - p1) + (double)RED_DOT.getGreen() * p1);
            int b = (int)((double)GREEN_DOT.getBlue() * (1.0D - p1) + (double)RED_DOT.getBlue() * p1);
            Color color = new Color(r, g, b);
            owner.interpolateCurved(p, i);
            Ellipse2D.Double dot = new Ellipse2D.Double(p.getX(), p.getY(), 1.5D, 1.5D);
            g2d.setColor(color);
            g2d.fill(dot);
            i += step;
            if(flag4)
                return;
        }
        // The arrows are aimed from the curve point two units of parameter before endT. They are
        // skipped when no end was found and endT is still -1.
        if(endT > 1.0D)
        {
            owner.interpolateCurved(p, endT - 2D);
            paintArrow(g2d, p, true);
            paintArrow(g2d, p, false);
        }
    }

    public void paintArrow(Graphics2D g2d, Point2D end2, boolean insert)
    {
        boolean flag = strictMode;
        Point2D end = owner.getEndPoint();
        if(insert)
            end.setLocation(end.getX() + HANDLE_OFFSET.getWidth(), end.getY() + HANDLE_OFFSET.getHeight());
        // Builds a unit vector from the end point toward end2, together with its perpendicular,
        // which forms a rotation that turns the icon's x axis toward end2. Example: end (100, 100)
        // and end2 (100, 60) give (0, -1), so the icon is drawn 18 pixels above the end.
        double m00 = end2.getX() - end.getX();
        double m10 = end2.getY() - end.getY();
        double len = Math.sqrt(m00 * m00 + m10 * m10);
        m00 /= len;
        m10 /= len;
        double m01 = -m10;
        double m11 = m00;
        double matrix[] = {
            m00, m01, end.getX(), m10, m11, end.getY(), 0.0D, 0.0D, 1.0D
        };
        AffineTransform oldTransform = g2d.getTransform();
        // AffineTransform takes its arguments in the order m00, m10, m01, m11, m02, m12, which is
        // why the row-major matrix is read at indices 0, 3, 1, 4, 2, 5.
        AffineTransform arrowTransform = new AffineTransform(matrix[0], matrix[3], matrix[1], matrix[4], matrix[2], matrix[5]);
        AffineTransform txform = new AffineTransform(oldTransform);
        // Concatenating keeps the canvas's existing transform underneath the rotation.
        txform.concatenate(arrowTransform);
        g2d.setTransform(txform);
        if(insert)
        {
            // Both icons are drawn 18 pixels along the rotated axis and centred vertically using
            // the arrow icon's height.
            arrowHeadIcon.paintIcon(null, g2d, 18, -(arrowIcon.getIconHeight() / 2));
            if(flag)
            {
                UndoableAction.buttonCount++;
                arrowIcon.paintIcon(null, g2d, 18, -(arrowIcon.getIconHeight() / 2));
            }
        } else
        {
            arrowIcon.paintIcon(null, g2d, 18, -(arrowIcon.getIconHeight() / 2));
        }
        g2d.setTransform(oldTransform);
    }

    protected Cursor getDefaultCursor()
    {
        return null;
    }

    public boolean isVisible()
    {
        return true;
    }

    public DoubleDimension getSize()
    {
        // The size and bounds cover the start handle only.
        Rectangle2D bounds = getBounds3();
        return new DoubleDimension(bounds.getWidth(), bounds.getHeight());
    }

    public Rectangle2D getBounds3()
    {
        return startHandle.getBounds();
    }

    public void setLocation(double x, double y)
    {
    }

    public void setEnabled(boolean enabled)
    {
    }

    public void translate(double dx, double dy)
    {
    }

    public boolean isLocked()
    {
        return false;
    }

    public CommandToolBar getSettings()
    {
        // Reuses the single shared options panel and rebinds it to this tool's PathMover on every
        // call.
        CommandToolBar panel = ShapeOptionsPanel.getInstance();
        panel.setActionHandler(getModel());
        return panel;
    }

    public ContextPopupMenu getMenu()
    {
        return MainMenu.getInstance();
    }

    // Decodes a string by XOR with a repeating five-value key
    private static String decryptString(String str)
    {
        // Keeps the length unchanged, and applying it twice gives back the input, since XOR undoes
        // itself.
        char buffer[] = str.toCharArray();
        int length = buffer.length;
        for(int i = 0; i < length; i++)
        {
            char c = buffer[i];
            int key;
            switch(i % 5)
            {
            case 0:
                key = 80;
                break;

            case 1:
                key = 127;
                break;

            case 2:
                key = 71;
                break;

            case 3:
                key = 12;
                break;

            default:
                key = 93;
                break;
            }
            buffer[i] = (char)(c ^ key);
        }

        return new String(buffer);
    }

    static 
    {
        // Runs once when the class loads, so KEY keeps whatever language the localizer had at that
        // moment.
        KEY = Localizer.getInstance().getString("edit.curve");
        GREEN_DOT = new Color(18, 255, 18);
        RED_DOT = new Color(255, 18, 18);
        SHADOW_COLOR = new Color(0, 0, 0, 40);
        SHADOW_OFFSET = new DoubleDimension(1.5D, 2.61D);
        HANDLE_OFFSET = new Dimension(2, 2);
    }
}
