/*
 * Hit-tests points against the ellipse inscribed in the inherited bounds rectangle.
 */
package renvelia.draw;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class EllipseShape extends RectShape {
	public EllipseShape() {
	}
	
	public EllipseShape(Rectangle bounds) {
		setBounds(bounds);
	}

	public boolean collectHits(Vector vec, Point pt) {
        if (bounds.width > 0 && bounds.height > 0) {
            // Coordinates are mapped to -0.5..0.5 across the box. With bounds (0,0,100,50), the
            // point (50,25) sits at the centre and hits, while (100,25) gives exactly 0.25 and
            // misses. A box with zero width or height never hits.
            double x = (double) (pt.x - bounds.x) / bounds.width - 0.5;
            double y = (double) (pt.y - bounds.y) / bounds.height - 0.5;

            if (x*x + y*y < 0.25) {
                vec.addElement(this);
                return true;
            }
        }
        return false;
	}
}
