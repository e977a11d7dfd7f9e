/*
 * JLabel that paints its text and icon with antialiasing turned on, then restores the antialiasing
 * hint the Graphics had before, so later painting that shares the same Graphics keeps its own
 * setting.
 */
package renvelia.component.icon;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JLabel;

public class AntialiasedLabel extends JLabel {
    public AntialiasedLabel() {
        super();
    }

    public AntialiasedLabel(Icon image) {
        super(image);
    }

    public AntialiasedLabel(Icon image, int horizontalAlignment) {
        super(image, horizontalAlignment);
    }

    public AntialiasedLabel(String text) {
        super(text);
    }

    public AntialiasedLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
    }

    public AntialiasedLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
    }
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        // Saved before the change so it can be put back after super.paint. The cast above relies
        // on Swing passing a Graphics2D when it paints.
        Object oldHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        super.paint(g);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
    }
}
