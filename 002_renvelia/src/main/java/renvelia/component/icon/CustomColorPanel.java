/*
 * GradientPanel whose gradient start, gradient end and background colours come from setColors
 * instead of QInterfaceColors. Until setColors is called, all three getters return null.
 */
package renvelia.component.icon;

import java.awt.Color;

public class CustomColorPanel extends GradientPanel {
    private Color start, end, backg;

    public CustomColorPanel() {
        super();
    }

    public void setColors(Color backg, Color start, Color end) {
        this.backg = backg;
        this.start = start;
        this.end = end;
    }

    public Color getGradientStart() {
        return start;
    }

    public Color getGradientEnd() {
        return end;
    }

    public Color getBackgroundColor() {
        return backg;
    }
}
