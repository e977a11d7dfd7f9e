/*
 * Makes a rectangle with a gray, half-transparent, dashed border that callers cannot restyle
 * through the usual setters. Each constructor first runs the matching RectShape setup and then
 * applies the three values through the superclass setters, because this class turns its own
 * setters into no-ops.
 */
package renvelia.shape;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.Map;

import org.jdom.Element;

/*
rectangle with a fixed gray, half transparent, dashed border;
the style setters are ignored
 */
public class DashedRectShape extends RectShape {
//{ constants
    private static final Color     DEFAULT_COLOR  = Color.gray;
    private static final float     DEFAULT_ALPHA  = 0.5f;
    /**
     * The dash array has one entry, so 3 units are drawn, then 3 units skipped, repeating.
     */
    private static final BasicStroke  DASH_STROKE = new BasicStroke(1, BasicStroke.CAP_SQUARE,
        BasicStroke.JOIN_MITER, 3, new float[]{3}, 0);
//}

//{ constructors
    public DashedRectShape(Element src, Map context) {
        super(src,context);
        applyDefaults();
    }

    public DashedRectShape() {
        super();
        applyDefaults();
    }

    public DashedRectShape(double w, double h) {
        super(w,h);
        applyDefaults();
    }

    private void applyDefaults() {
        super.setLineColor(DEFAULT_COLOR);
        super.setOpacity(DEFAULT_ALPHA);
        super.setStroke(DASH_STROKE);
    }
//}

//{ override
    public void setLineColor(Color color) {}

    public void setOpacity(float opacity) {}

    public void setStroke(Stroke stroke) {}
//}
}
