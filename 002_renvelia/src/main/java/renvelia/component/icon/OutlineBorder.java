/*
 * One-pixel etched outline in system colours: shadow on the top and left edges and a light
 * highlight on the bottom and right, inside the rectangle Swing passes in. Insets of 1 on every
 * side reserve exactly that line.
 */
package renvelia.component.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.border.AbstractBorder;

public class OutlineBorder extends AbstractBorder {
    private static final Insets INSETS = new Insets(1, 1, 1, 1);

    public OutlineBorder() {
    }

    public void paintBorder(Component c,
                            Graphics g,
                            int x,
                            int y,
                            int width,
                            int height) {
        // The last pixel column and row inside the rectangle. For example, x = 0 and width = 100
        // give right = 99.
        int right = (x + width) - 1;
        int bottom = (y + height) - 1;

        g.setColor(SystemColor.controlShadow);
        g.drawLine(x, y, right, y);
        g.drawLine(x, y, x, bottom);

        g.setColor(SystemColor.controlLtHighlight);
        g.drawLine(x, bottom, right, bottom);
        g.drawLine(right, y, right, bottom);
    }

    public Insets getBorderInsets(Component c) {
        return INSETS;
    }
}
