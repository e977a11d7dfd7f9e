/*
 * Makes a fixed-size highlight rectangle. The constructor disables resizing, sets half opacity,
 * clears the fill and line colors, and gives it a dark red border color and a dashed stroke with 2
 * units drawn and 3 skipped.
 */
package renvelia.shape;

import java.awt.BasicStroke;
import java.awt.Color;

/*
non-resizable rectangle with a dashed dark red border
 */
public class HighlightShape extends RectShape {
//{ constants
    private static BasicStroke DASH_STROKE = new BasicStroke(1, BasicStroke.CAP_SQUARE,
        BasicStroke.JOIN_MITER, 3, new float[]{2,3}, 0);
//}

//{ constructor
    public HighlightShape() {
        this(0,0);
    }

    public HighlightShape(double width, double height) {
        super(width,height);
        setResizable(false);
        setOpacity(0.5f);
        setFillColor((Color)null);
        setLineColor((Color)null);
        setBorderColor(new Color(155,32,33));
        setStroke(DASH_STROKE);
    }
//}

//{ stroke color
    public boolean hasStrokeColor() {
        return true;
    }
//}
}
