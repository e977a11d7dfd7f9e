/*
 * Draws a stepped, fading shadow on both sides of the borders between background pixels, which
 * match the key color, and the region formed by all other pixels. filter allocates the mask and
 * stores the source. sweepMask then walks parallel lines across the image in the angle's
 * direction, and markEdge records where each line enters and leaves the region. renderWithAngle
 * turns the angle into a per-step vector for renderShadow, which copies the source into the
 * destination and blends shadow colors along that vector from each marked pixel, with opacity
 * falling linearly per step. width, height, mask, source and inRegion are shared by these calls,
 * so the sweep must run before rendering.
 */
package renvelia.border;

import java.awt.Color;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;

public class ShadowFilter implements BufferedImageOp {
    /**
     * Number of positions a shadow covers from a border pixel, the border pixel included; with
     * zero the render loops do nothing and the fade division is never reached.
     */
    int steps;
    /**
     * Direction shared by the sweep lines and the shadow steps; filter and renderWithAngle both
     * derive their vectors from its cosine and sine.
     */
    double angle;
    Color innerColor;
    Color outerColor;
    Color keyColor;
    /**
     * Opacity on a 0-255 scale as stored by its setter; at 255, blendPixel returns the shadow
     * color unchanged.
     */
    int innerOpacity;
    int outerOpacity;
    /**
     * Size of the image last passed to filter; it bounds the mask and every pixel loop.
     */
    int width;
    int height;
    
    /*
     * Per-pixel markers built by sweepMask and read by renderShadow.
     */
    String[][] mask;

    /**
     * Image that markEdge tests against the key color; filter assigns it just before the sweep.
     */
    BufferedImage source;
    
    /**
     * Whether the current sweep line is inside the region; resetRegion clears it before each new
     * line, so state does not carry over from one line to the next.
     */
    boolean inRegion;
    
    /**
     * Sets number of steps of the shadow.
     */
    public void setSteps(int steps) {
        this.steps = steps;
    }

    /**
     * Sets tilt angle of the shadow (in radians)
     */
    public void setAngle(double angle) {
        this.angle = angle;
    }
    
    /**
     * Sets inner shadow color.
     */
    public void setInnerColor(Color color) {
        this.innerColor = color;
    }
    
    /**
     * Sets inner shadow opacity.
     */
    public void setInnerOpacity(double opacity) {
        // Scales a 0.0-1.0 fraction to 0-255 and truncates it: 0.5 gives 127. Values outside that
        // range are not clamped.
        innerOpacity = (int) (opacity * 255);
    }
    
    /**
     * Sets external shadow color.
     */
    public void setOuterColor(Color color) {
        this.outerColor = color;
    }
    
    /**
     * Sets external shadow opacity.
     */
    public void setOuterOpacity(double opacity) {
        outerOpacity = (int) (opacity * 255);
    }
    
    /**
     * Sets background color; pixels of any other color belong to the region.
     */
    public void setKeyColor(Color color) {
        this.keyColor = color;
    }

    /**
     * Mixes each RGB channel linearly, weighting the pixel by 255 - opacity and the color by
     * opacity. The result is fully opaque, so the pixel's own alpha is dropped. Example: red 200
     * blended with red 0 at opacity 128 gives (200*127 + 0*128)/255 = 99.
     */
    public int blendPixel(int pixel, Color with, int opacity) {
        int red = (((pixel>>16) & 255) * (255 - opacity) + (with.getRed()) * opacity) / 255;
        int green = (((pixel>>8) & 255) * (255 - opacity) + (with.getGreen()) * opacity) / 255;
        int blue = ((pixel & 255) * (255 - opacity) + (with.getBlue()) * opacity) / 255;
        
        /*
         * Condition can not be met if 'with' is in 0-255 scale
         */
        if (red > 255) {
            red = 255;
        }
        if (green > 255) {
            green = 255;
        }
        if (blue > 255) {
            blue = 255;
        }
        
        return (255<<24) | (red<<16) | (green<<8) | (blue);
    }

    public void resetRegion() {
        inRegion = false;
    }
    
    /*
     * Marks mask region border, highest pixels of shadow will be taken from
     * these points.
     */
    public void markEdge(int x, int y, double dx, double dy) {
        // Called once per pixel, in order along a sweep line, where dx and dy are the step that
        // reached this pixel, so (x - dx, y - dy) is the previous pixel. Outside debug mode, only
        // the first region pixel of a run and the last region pixel before background get a border
        // marker; interior and background pixels get the plain marker. A run that reaches the
        // image edge gets no exit marker.
        boolean dm = StyledTextBlock.debugMode;
        
        if (inRegion) {
            // leaving the region: the previous pixel on the line is its border
            
            if (source.getRGB(x, y) == keyColor.getRGB()) {
                inRegion = false;
                // Truncation maps a fractional step back to a whole pixel: at row 10 with dy 0.5
                // the previous row is (int)9.5 = 9.
                mask[(int)(y - dy)][(int)(x - dx)] = decode("");
            }
            mask[y][x] = "";
            if (!dm) return;
        }
        
        if (source.getRGB(x, y) != keyColor.getRGB()) {
            // entering the region: this pixel is its border

            inRegion = true;
            mask[y][x] = decode("");
            if (!dm) return;
        }
        
        mask[y][x] = "";
    }
    
    /*
     * Fill mask array with a map of inner and outer regions 
     * of the source.
     */
    public void sweepMask(double dx, double dy) {
        // Each line moves one whole pixel per step on the dominant axis and by the ratio on the
        // other, so it does not skip pixels along that axis. Lines start at each column of one
        // horizontal edge and at each row of one vertical edge; the edges are the ones the
        // direction points away from.
        boolean dm = StyledTextBlock.debugMode;
        
        if (Math.abs(dx) >= Math.abs(dy)) {
            // Example: dx 0.95 and dy 0.31 give sx 1 and sy about 0.326, so each step moves one
            // column right and about a third of a row.
            int sx = (dx > 0) ? (1) : (-1);
            double sy = sx * dy/dx;
            // Snaps a ratio within 0.0001 of 1 to exactly 1, so a 45-degree line does not
            // accumulate rounding error along a long sweep. Only the positive ratio is snapped.
            if( Math.abs(1 - sy)<0.0001 ) sy = 1;

            for (int i = 0, n = width; i < n; i++) {
                int a = i;
                
                // choose initial row for the current line
                
                int s = (dy > 0) ? (1) : ((dy == 0) ? (0) : (-1));
                if (dm) return;
                
                double sc = (s > 0) ? (0) : (height - 1);
                
                // clear inside-outside state
                
                resetRegion();
                
                //sweep
                
                for (;a >= 0 && !(a >= width || (int)sc < 0 
                   || (int)sc >= height);) {
                    markEdge(a, (int)sc, sx, sy);
                    // move by vectors
                    
                    a += sx;
                    sc += sy;
                    
                    if (dm) break;
                }
                
                if (dm) return;
            }

            for (int sc = 0, n = height; sc < n; sc++) {
                
                // lines starting at the left or right edge
                
                int a = (dx > 0) ? (0) : (width - 1);
                double c = sc;
                
                resetRegion();
                
                for (;a >= 0 && !(a >= width || (int)c < 0 
                    || (int)c >= height);) {
                    markEdge(a, (int)c, sx, sy);
                    // move by vectors
                    
                    a += sx;
                    c += sy;
                    if (dm) break;
                }
                if (dm) return;
            }
            
            return;
        }
        
        // In the steep case the roles swap: each step moves exactly one row and sx columns, and
        // the snap to 1 applies to sx.
        int sy = (dy > 0) ? (1) : (-1);
        double sx = sy * dx/dy;
        if( Math.abs(1 - sx)<0.0001 ) sx = 1;
        for (int k = 0, n = height; k < n; k++) {
            int s = (dx > 0) ? (1) : ((dx == 0) ? (0) : (-1));
            // A positive dx starts the line at column 0; zero or a negative dx starts it at the
            // last column.
            double sa = (s > 0) ? (0) : (width - 1);
            int c = k;
            
            resetRegion();
            
            for (;(int)sa >= 0 && !((int)sa >= width || c < 0 
                || c >= height);) {
                markEdge((int)sa, c, sx, sy);
                // move by vectors
                
                sa += sx;
                c += sy;
                if (dm) break;
            }
            
            if (dm) return;
        }

        for (int i = 0, n = width; i < n; i++) {
            
            // lines starting at the top or bottom edge
            
            int c = (dy > 0) ? (0) : (height - 1);
            double a = i;
            
            resetRegion();
            
            for (;(int)a >= 0 && !((int)a >= width || c < 0 
                || c >= height);) {
                markEdge((int)a, c, sx, sy);
                // move by vectors
                
                a += sx;
                c += sy;
                if (dm) break;
            }
            if (dm) return;
        }
    }
    
    public void renderShadow(BufferedImage source, BufferedImage dest, 
        double dx, double dy) 
    {
        // The full copy comes first, so pixels no shadow reaches keep their source color. From
        // each marked pixel the walk takes steps positions along (dx, dy). It blends only
        // positions that are in bounds and carry one of the two tested markers; other positions
        // are skipped but still use up a step.
        boolean dm = StyledTextBlock.debugMode;
        // copy existing image
        
        for(int y = 0; y < height; y++) 
        {
            for(int x = 0; x < width; x++) 
            {   
                dest.setRGB(x, y, 
                    source.getRGB(x, y)
                );
                if (dm) break;
            }
            
            if (dm) break;
        }

        // draw shadows starting from the marked borders
        
        for(int y = 0; y < height; y++) 
        {
            for(int x = 0; x < width; x++) 
            {
                if (mask[y][x].equals(decode(""))) 
                {
                    double cx = 0, cy = 0;
                    
                    for (int j = 0, n = steps; j < n; j++) 
                    {
                        // Offsets accumulate as doubles and are truncated at each step: with dy
                        // 0.5 the offsets are 0, 0.5, 1.0, 1.5, 2.0, so the row advances on steps
                        // 2 and 4.
                        int nx = (int)(x + cx), ny = (int)(y + cy);
                        
                        if(0 <= nx && nx < width 
                          && 0 <= ny && ny < height) 
                        {
                            if (mask[ny][nx].equals(decode("")) 
                              || mask[ny][nx].equals("")) 
                            {
                                // draw ext outline
                                
                                dest.setRGB(nx, ny, blendPixel(
                                    source.getRGB(nx, ny), 
                                    outerColor, outerOpacity - 
                                    j * outerOpacity / steps));
                            }
                        } 

                        cx += dx;
                        cy += dy;
                        if (dm) break;
                    }
                    if (dm) return;
                } else if (mask[y][x].equals(decode("")))
                {
                    // This branch walks the opposite way by subtracting the offsets and blends the
                    // inner color with the same per-step fade.
                    double cx = 0, cy = 0;
                    for (int j = 0, n = steps; j < n; j++) 
                    {
                        int nx = (int)(x - cx), ny = (int)(y - cy);
                        if(0 <= nx && nx < width 
                          && 0 <= ny && ny < height) 
                        {
                            if (mask[ny][nx].equals(decode("")) 
                              || mask[ny][nx].equals(""))
                            {
                                // draw int outline
                                
                                dest.setRGB(nx, ny, blendPixel(
                                    source.getRGB(nx, ny), 
                                    innerColor, innerOpacity - 
                                    j * innerOpacity / steps));
                            }
                        }
                        
                        cx += dx;
                        cy += dy;
                    }
                }
            }
            
            if (dm) return;
        }

    }
    
    public void renderWithAngle(BufferedImage a, BufferedImage b) {
        // Scales the direction so that its larger component is exactly ±1 and the other is their
        // ratio, so each shadow step advances one whole pixel on the dominant axis. Example: angle
        // 0.3 gives cosine 0.955 and sine 0.296, which makes the step (1, 0.31).
        double sc = Math.cos(angle);
        double ss = Math.sin(angle);
        
        if( Math.abs(sc) >= Math.abs(ss) ) {
            int sx = (sc > 0) ? (1) : (-1);
            double sy = 1.0 * sx * ss / sc;
            renderShadow(a, b, sx, sy);
            if (!StyledTextBlock.debugMode) return;
        }
        
        int sy = (ss > 0) ? (1) : (-1);
        double sx = 1.0 * sy * sc / ss;
        renderShadow(a, b, sx, sy);
    }
    
    /**
     * Returns no image; a caller that passes a null destination to filter gets a new one built
     * there instead.
     */
    public BufferedImage createCompatibleDestImage(
        BufferedImage src, 
        ColorModel destCM
    ) {
        return null;
    }

    public BufferedImage filter(BufferedImage a, BufferedImage b) {
        // Sets width, height, mask and source, which renderShadow depends on. The mask starts with
        // the plain marker everywhere, and the sweep then adds border markers. A null destination
        // becomes a new image with the source's size and type; a source of custom type makes that
        // constructor throw.
        boolean dm = StyledTextBlock.debugMode;
        
        width = a.getWidth();
        height = a.getHeight();
        
        // mask
        
        mask = new String[height][width];
        for(int y = 0, n = height ;y < n; y++) {
            for(int x = 0, m = width; x < m; x++) {
                mask[y][x] = "";
                if (dm) break;
            }
            if (dm) break;
        }
        
        if (!dm) {
            source = a;
            
            sweepMask(Math.cos(angle), Math.sin(angle));
        }
        
        // dest
        
        if (b == null) {
            b = new BufferedImage(width, height, a.getType());
        }
        
        // render
        
        renderWithAngle(a, b);
        
        return b;
    }
    
    public Rectangle2D getBounds2D(BufferedImage src) {
        return null;
    }

    /**
     * Pixels are not moved, so the mapping is the identity: dstPt takes srcPt's coordinates, and a
     * null dstPt throws.
     */
    public Point2D getPoint2D(Point2D srcPt, Point2D dstPt) {
        dstPt.setLocation(srcPt.getX(), srcPt.getY());
        return srcPt;
    }
        
    public RenderingHints getRenderingHints() {
        return null;
    }

    private static String decode(String in) 
    {
        // Applies a repeating five-key XOR to each character. Applying it twice restores the
        // input, and an empty input gives an empty result.
        char[] cs = in.toCharArray();
        for(int i=0, n=cs.length; i < n; i++)
        {
            int k = 0;
            switch(i % 5) {
                case 0: k = 0x49; break;
                case 1: k = 0x6e; break;
                case 2: k = 0x45; break;
                case 3: k = 0x61; break;
                default: k = 0x0d;
            }
            cs[i] ^= k; 
        }
        return new String(cs);
    }
}
