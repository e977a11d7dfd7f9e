/*
 * A label whose painting turns on antialiasing for everything drawn during its paint call and then
 * puts back the hint the Graphics held before; each constructor only forwards to the matching
 * JLabel constructor.
 */
package lorrodor.common.widgets;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A label painted with antialiasing.
 *
 */
public class AntialiasedLabel extends JLabel {

    /**
     * Create an antialiased label
     */
    public AntialiasedLabel() {
    }

    /**
     * Same
     */
    public AntialiasedLabel(Icon image) {
        super(image);
    }

    /**
     * Same
     */
    public AntialiasedLabel(Icon image, int horizontalAlignment) {
        super(image, horizontalAlignment);
    }

    /**
     * Same
     */
    public AntialiasedLabel(String text) {
        super(text);
    }

    /**
     * Same
     */
    public AntialiasedLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
    }

    /**
     * Same
     */
    public AntialiasedLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
    }

    /**
     * Paint with antialiasing on, then restore the previous hint.
     */
    public void paint(Graphics g) {
        // The cast throws ClassCastException if the Graphics passed in is not a Graphics2D.
        Graphics2D g2d = (Graphics2D) g;
        // Saved first so the shared Graphics is handed back with its hint unchanged for whatever
        // paints with it next.
        Object oldHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        super.paint(g);
        // Restored only after super.paint, so the label's text, icon, border and children are all
        // drawn antialiased.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
    }

}
