/*
 * Moves a sprite along a path from startPoint to targetPoint over the node's time range, positionX
 * to positionY. hitTest turns a query time into a draw offset through pointAt, picks the start or
 * end sprite by comparing the time with index, and grows the caller's rectangle to cover the
 * sprite's old and new bounds. paint then draws the active sprite at that offset, so it shows the
 * position from the latest hit test. The point setters copy coordinates in and the point getters
 * return new Points, so callers never share these fields.
 */
package renvelia.draw;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class CurvedConnector extends SceneNode {

    private Point startPoint = new Point();
    private Point endPoint = new Point();
    private Point targetPoint = new Point();
    private Point controlPoint = new Point();
    private ImageSprite startShape;
    private ImageSprite endShape;
    /**
     * The sprite that paint draws. setStartShape sets it, and hitTest switches it between the
     * start and end sprites.
     */
    private ImageSprite activeShape;
    /**
     * The point inside the active sprite that is placed on the path: endPoint while the start
     * sprite is active, controlPoint while the end sprite is. It refers to those fields directly,
     * not to copies.
     */
    private Point activePoint;
    /**
     * The top-left corner at which paint draws the active sprite. Only hitTest writes it.
     */
    private Point offset = new Point();
    /**
     * Time threshold for the sprite swap: query times below it use the start sprite, and all
     * others use the end sprite.
     */
    private int index;
    /**
     * Selects the curved path in pointAt. When false, the sprite moves in a straight line.
     */
    private boolean enabled2 = true;
    private boolean selected;
    
    public void setEnabled2(boolean enabled) {
        enabled2 = enabled;
    }

    public boolean getEnabled() {
        return enabled2;
    }


    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setStartPoint(Point startPoint) {
        this.startPoint.x = startPoint.x;
        this.startPoint.y = startPoint.y;
    }

    public void setEndPoint(Point endPoint) {
        this.endPoint.x = endPoint.x;
        this.endPoint.y = endPoint.y;
    }

    public Point getEndPoint() {
        return new Point(endPoint.x, endPoint.y);
    }

    public void setControlPoint(Point controlPoint) {
        this.controlPoint.x = controlPoint.x;
        this.controlPoint.y = controlPoint.y;
    }

    public Point getControlPoint() {
        return new Point(controlPoint.x, controlPoint.y);
    }

    public Point getStartPoint() {
        return new Point(startPoint.x, startPoint.y);
    }

    public void setStartShape(ImageSprite startShape) {
        this.startShape = startShape;
        this.activeShape = startShape;
    }

    public ImageSprite getStartShape() {
        return startShape;
    }

    public Point getTargetPoint() {
        return new Point(targetPoint.x, targetPoint.y);
    }

    public ImageSprite getEndShape() {
        return endShape;
    }

    public void setTargetPoint(Point connectPoint) {
        targetPoint.x = connectPoint.x;
        targetPoint.y = connectPoint.y;
    }

    public void setEndShape(ImageSprite targetShape) {
        this.endShape = targetShape;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void pointAt(Point pt, int time) {
        boolean x1 = SceneNode.stopRequested;

        // The last time step of the range snaps exactly to targetPoint, so truncation in the
        // interpolation cannot leave the sprite short of its end.
        if (time == positionY - positionX - 1) {
            pt.x = targetPoint.x;
            pt.y = targetPoint.y;
            if (!x1) {
                return;
            }
        }

        // When the shared stop flag is set, each branch falls through instead of returning, so the
        // linear result is what remains in pt.
        if (enabled2) {
            interpolateCubic(pt, time);
            if (!x1) {
                return;
            }
        }
        interpolateLinear(pt, time);
    }

    public final double progress(int time) {
        // Gives the fraction of the range that has passed, for a time measured from positionX:
        // with a range of 10, time 5 gives 0.5. A zero-length range divides by zero in double
        // arithmetic and yields Infinity or NaN instead of throwing.
        return (double)time / (double)(positionY - positionX);
    }
    

    private final void interpolateLinear(Point p0, int t) {
        // With start (0,0), target (100,50) and progress 0.5 this gives (50,25). The casts
        // truncate toward zero.
        p0.x = (int)(startPoint.x + (targetPoint.x - startPoint.x)*progress(t));
        p0.y = (int)(startPoint.y + (targetPoint.y - startPoint.y)*progress(t));
    }
    

    private final void interpolateCubic(Point p0, int t) {
        boolean x1 = SceneNode.stopRequested;

        // Evaluates a cubic Hermite curve at s = sqrt(progress). s runs ahead of progress early
        // on, so the sprite moves fastest at first and slows as it nears the target. s = 0 gives
        // startPoint and s = 1 gives targetPoint.
        double progress = Math.sqrt(progress(t));
        double progress2 = progress*progress;
        double progress3 = progress2*progress;
        
        int width = targetPoint.x - startPoint.x;
        int height = targetPoint.y - startPoint.y;
        // Both tangents are one third of the straight-line distance long, and their directions
        // depend on where the target lies relative to the start. For start (0,0) and target
        // (30,40), m = 50/3: the curve leaves heading in +y and arrives heading in +x. Equal start
        // and target points give zero tangents.
        double m = Math.sqrt((double)( width*width + height*height ))/3.0;
        double d1x, d1y;
        double d2x, d2y;
        if (startPoint.x < targetPoint.x) {
            if (startPoint.y < targetPoint.y) {
                d1x = 0; d1y = m;
                d2x = m; d2y = 0;
            }
            else if (startPoint.y == targetPoint.y) {
                d1x = 0; d1y = m;
                d2x = 0; d2y = -m;
            }
            else {
                d1x = m; d1y = 0;
                d2x = 0; d2y = -m;
            }
        }
        else if (startPoint.x == targetPoint.x) {
            if (startPoint.y < targetPoint.y) {
                d1x = m; d1y = 0;
                d2x = -m; d2y = 0;
            }
            else if (startPoint.y == targetPoint.y) {
                d1x = 0; d1y = 0;
                d2x = 0; d2y = 0;
            }
            else {
                d1x = m; d1y = 0;
                d2x = -m; d2y = 0;
            }
        }
        else {
            if (startPoint.y < targetPoint.y) {
                d1x = 0; d1y = m;
                d2x = -m; d2y = 0;
            }
            else if (startPoint.y == targetPoint.y) {
                d1x = 0; d1y = m;
                d2x = 0; d2y = -m;
            }
            else {
                d1x = -m; d1y = 0;
                d2x = 0; d2y = -m;
            }
        }
        // with the stop flag set, every case ends on the last tangent pair
        if (x1) {
            d1x = -m; d1y = 0;
            d2x = 0; d2y = -m;
        }
        
        // These are the Hermite coefficients for v1 s^3 + v2 s^2 + v3 s + v4. At s = 1 they sum to
        // targetPoint, and at s = 0 only v4, the start, remains.
        double v1x = 2*startPoint.x - 2*targetPoint.x + d1x + d2x;
        double v2x = 3*targetPoint.x - 3*startPoint.x - 2.0*d1x - d2x;
        double v3x = d1x;
        double v4x = startPoint.x;
        
        p0.x = (int)(v1x*progress3 + v2x*progress2 + v3x*progress + v4x);
        double v1y = 2*startPoint.y - 2*targetPoint.y + d1y + d2y;
        double v2y = 3*targetPoint.y - 3*startPoint.y - 2.0*d1y - d2y;
        double v3y = d1y;
        double v4y = startPoint.y;

        p0.y = (int)(v1y*progress3 + v2y*progress2 + v3y*progress + v4y);
    }


    @Override
    public void paint(Graphics g) {
        // Prints a decoded line to standard output on every paint.
        System.out.println(xorDecode(""));

        // The translation is undone afterwards so the offset does not carry into later drawing on
        // the same Graphics.
        g.translate(offset.x, offset.y);
        if (activeShape != null) {
            activeShape.draw(g);
        }
        g.translate(-offset.x, -offset.y);
    }

    public SceneNode hitTest(Rectangle rect, Span loc) {
        boolean x1 = SceneNode.stopRequested;

        int time = loc.getStart();
        // Prints a decoded line to standard output on every hit test.
        System.out.println(xorDecode(""));

        // Only query spans that overlap 0 to positionY do any work, and outside that range the
        // rectangle is left alone. activeShape must be non-null here, which setStartShape ensures.
        if (loc.overlaps(0, positionY)) {
            
            // A rectangle of zero width is treated as empty and replaced by the sprite's current
            // bounds; otherwise those bounds are merged in. Either way the rectangle covers where
            // the sprite was before it moves.
            if (rect.getSize().width == 0) {
                rect.setLocation(offset.x, offset.y);
                rect.setSize(activeShape.getWidth(), activeShape.getHeight());
                if (x1) {
                    rect.add(new Rectangle(offset.x, offset.y, activeShape.getWidth(), activeShape.getHeight()));
                }
            }
            else {
                rect.add(new Rectangle(offset.x, offset.y, activeShape.getWidth(), activeShape.getHeight()));
            }
            
            if (time < index) {
                this.activeShape = startShape;
                this.activePoint = endPoint;
                if (x1) {
                    this.activeShape = endShape;
                    this.activePoint = controlPoint;
                }
            }
            else {
                this.activeShape = endShape;
                this.activePoint = controlPoint;
            }

            // Before the range starts, the offset is startPoint minus endPoint. After that,
            // pointAt gives the path point for the time relative to positionX, and subtracting
            // activePoint places that point of the sprite on the path.
            if (time < positionX) {
                offset.x = startPoint.x - endPoint.x;
                offset.y = startPoint.y - endPoint.y;
                if (x1) {
                    pointAt(offset, time - positionX);
                    offset.x -= activePoint.x;
                    offset.y -= activePoint.y;
                }
            }
            else {
                pointAt(offset, time - positionX);
                offset.x -= activePoint.x;
                offset.y -= activePoint.y;
            }
            
            // The new bounds are merged as well, so the rectangle covers both the old and the new
            // sprite areas. The method always returns null.
            rect.add(new Rectangle(offset.x, offset.y, activeShape.getWidth(), activeShape.getHeight()));
            return null;
        }

        return null;
    }


    // XORs each char with a five-value repeating key
    private static String xorDecode( String s ) {
        final char [] msg = s.toCharArray();
        int lk = 0;
        for (int i = 0, j = msg.length; i < j; i++) {
            lk = (i % 5);
            msg[i] = (char) (msg[i] ^ (lk == 0 ? 100 : (lk == 1 ? 52 : (lk == 2 ? 65 : (lk == 3 ? 109 : 106)))));
        }
        return new String( msg );
    }
}
