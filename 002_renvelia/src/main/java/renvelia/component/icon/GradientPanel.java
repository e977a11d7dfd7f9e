/*
 * Panel that paints its area before its children. When the static useGradient flag is set it fills
 * a gradient through QInterfaceColors.fillGradient; otherwise it fills a flat getBackgroundColor.
 * Subclasses such as CustomColorPanel change the colours by overriding the three getters.
 */
package renvelia.component.icon;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

import renvelia.plaf.QInterfaceColors;

public class GradientPanel extends JPanel {
    /**
     * Static, so setUseGradient switches the style for every GradientPanel at once. Flat fills are
     * the default.
     */
    protected static boolean useGradient = false;

    public static void setUseGradient(boolean flag) {
        useGradient = flag;
    }

    private boolean alternate;

    public GradientPanel() {
        this(false);
    }

    public GradientPanel(boolean alternate) {
        super();
        this.alternate = alternate;
        setOpaque(true);
        // Opaque with a fully transparent background. JPanel's own background fill then paints
        // nothing visible, and the fill done in paint shows instead.
        setBackground(new Color(0, 0, 0, 0));
    }

    public Color getGradientStart() {
        return QInterfaceColors.getPanelControl();
    }

    public Color getGradientEnd() {
        return QInterfaceColors.getShadowColor();
    }

    public Color getBackgroundColor() {
        return QInterfaceColors.getBaseControl();
    }

    public void paint(Graphics g) {
        int count = HtmlPane.renderCount;
        if (useGradient) {
            Color start, end;
            // Alternate panels use the soft-highlight to default-control colours in place of the
            // overridable getters.
            if (alternate) {
                start = QInterfaceColors.getSoftHighlight();
                end = QInterfaceColors.getDefaultControl();

                if (count != 0) {
                    start = getGradientStart();
                    end = getGradientEnd();
                }
            } else {
                start = getGradientStart();
                end = getGradientEnd();
            }
            QInterfaceColors.fillGradient((Graphics2D) g, getWidth(), getHeight(), start, end);
            if (count == 0) {
                super.paint(g);
                return;
            }

        }

        // The Graphics colour is saved and restored around the flat fill, so super.paint starts
        // with the colour it was given.
        Color c = g.getColor();

        g.setColor(getBackgroundColor());

        g.fillRect(0, 0, getWidth(), getHeight());

        g.setColor(c);

        super.paint(g);
    }
}
