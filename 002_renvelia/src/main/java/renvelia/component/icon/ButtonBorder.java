/*
 * Bevelled button border drawn with translucent white and black lines. A selected AbstractButton
 * is drawn with the pressed look, and other components with the raised look. getInstance lazily
 * creates one shared border, though the public constructor still allows separate ones. The insets
 * reserve the two lines that each paint method draws along every edge.
 */
package renvelia.component.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.border.AbstractBorder;

public class ButtonBorder extends AbstractBorder {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ButtonBorder instance;
    private static final int PADDING = 6;

    public static ButtonBorder getInstance() {
        if (instance == null) {
            instance = new ButtonBorder();
        }

        return instance;
    }

    /**
     * Two pixels on each side, matching the outer and inner line drawn on every edge. The same
     * Insets object is handed to every caller.
     */
    private Insets insets;

    public ButtonBorder() {
        super();
        insets = new Insets(2, 2, 2, 2);
    }

    public void paintBorder(Component c,
                            Graphics g,
                            int x,
                            int y,
                            int width,
                            int height) {
        // Both paint methods draw from (0,0) to (width, height), which covers the component's own
        // bounds when Swing paints a component border at x = y = 0.
        if ((c instanceof AbstractButton) && ((AbstractButton) c).isSelected()) {
            paintPressed(c, g, x, y, width, height);
            int count = HtmlPane.renderCount;
            if (count == 0) {
                return;
            }

        }
        paintRaised(c, g, x, y, width, height);
    }

    /**
     * Light lines on the top and left with dark lines on the bottom and right make the surface
     * look raised. Each edge has an outer line with stronger alpha and an inner line one pixel in
     * with weaker alpha; for example, the bottom edge is alpha 200 at height-1 and alpha 50 at
     * height-2.
     */
    private void paintRaised(Component c,
                             Graphics g,
                             int x,
                             int y,
                             int width,
                             int height) {
        // Draw outer top-left edge
        g.setColor(new Color(255, 255, 255, 50));
        g.drawLine(0, 0, 0, height);

        g.setColor(new Color(255, 255, 255, 20));
        g.drawLine(1, 0, 1, height);

        g.setColor(new Color(255, 255, 255, 120));
        g.drawLine(0, 0, width, 0);

        g.setColor(new Color(255, 255, 255, 50));
        g.drawLine(0, 1, width, 1);

        g.setColor(new Color(0, 0, 0, 150));
        g.drawLine(width - 1, 0, width - 1, height);

        g.setColor(new Color(0, 0, 0, 50));
        g.drawLine(width - 2, 0, width - 2, height - 1);

        g.setColor(new Color(0, 0, 0, 200));
        g.drawLine(0, height - 1, width, height - 1);

        g.setColor(new Color(0, 0, 0, 50));
        g.drawLine(0, height - 2, width, height - 2);
    }

    /**
     * Mirror of paintRaised: the dark top-left and light bottom-right give a sunken look. Here the
     * right and bottom lines end at height-1 and width-1.
     */
    private void paintPressed(Component c,
                              Graphics g,
                              int x,
                              int y,
                              int width,
                              int height) {
        // Draw outer top-left edge
        g.setColor(new Color(0, 0, 0, 150));
        g.drawLine(0, 0, 0, height);

        g.setColor(new Color(0, 0, 0, 50));
        g.drawLine(1, 0, 1, height);

        g.setColor(new Color(0, 0, 0, 200));
        g.drawLine(0, 0, width, 0);

        g.setColor(new Color(0, 0, 0, 50));
        g.drawLine(0, 1, width, 1);

        g.setColor(new Color(255, 255, 255, 50));
        g.drawLine(width - 1, 0, width - 1, height - 1);

        g.setColor(new Color(255, 255, 255, 20));
        g.drawLine(width - 2, 0, width - 2, height - 1);

        g.setColor(new Color(255, 255, 255, 120));
        g.drawLine(0, height - 1, width - 1, height - 1);

        g.setColor(new Color(255, 255, 255, 50));
        g.drawLine(0, height - 2, width - 1, height - 2);
    }

    public Insets getBorderInsets(Component c) {
        return insets;
    }

    /**
     * The lines are translucent and the middle is left unpainted, so what lies beneath stays
     * visible.
     */
    public boolean isBorderOpaque() {
        return false;
    }
}
