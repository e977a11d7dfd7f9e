/*
 * Paints a current value above a limit, separated by a horizontal rule, in the foreground and
 * background colors from AppConfig.
 */
package renvelia.resource;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class CounterLabel extends Component {
    int value;
    int limit;
    public CounterLabel(int limit) {
        this.limit = limit;
    }
    public void setValue(int value) {
        this.value = value;
        repaint();
    }
    public void setLimit(int limit) {
        this.limit = limit;
    }
    /**
     * The width fits only the limit's digits, and the height is a fixed 60 pixels whatever the
     * font.
     */
    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        int w1 = fm.stringWidth(Integer.toString(limit));
        return new Dimension(w1, 30 + 30);
    }
    /**
     * The value sits on the first text line and the limit on the second, each centered, with the
     * rule at one line height. A 40-pixel width and a 14-pixel value put the value at x = 13.
     * AppConfig.getInstance() must return a config, since paint reads its colors.
     */
    public void paint(Graphics g) {
        FontMetrics fm = g.getFontMetrics(getFont());
        int lineHeight = fm.getHeight();
        int valueWidth = fm.stringWidth(Integer.toString(value));
        int limitWidth = fm.stringWidth(Integer.toString(limit));
        int maxWidth = Math.max(valueWidth, limitWidth);
        Dimension size = getSize();
        int width = size.width;
        g.setColor(AppConfig.getInstance().getBackgroundColor());
        g.fillRect(0, 0, size.width, size.height);
        g.setColor(AppConfig.getInstance().getForegroundColor());
        g.drawString(Integer.toString(value),
                (width - valueWidth) / 2,
                fm.getAscent());
        g.drawLine(0, lineHeight, size.width, lineHeight);
        g.drawString(Integer.toString(limit),
                (width - limitWidth) / 2,
                lineHeight + fm.getAscent());
    }
}
