/*
 * Draws a vertical meter of segments stacked from the bottom, lighting a number of them
 * proportional to a level between 0 and 1. Its size is fixed at construction from the empty
 * segment icon.
 */
package renvelia.panel;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;

import lorrodor.common.i18n.Localizer;

/**
 * Displays a vertical level meter made of stacked segment icons.
 *
 */
public class LevelMeter extends JComponent {
	private static final int defaultSegments = 10;
	private static final int segmentGap = 2;
	private static final Icon emptyIcon = Localizer.getInstance().getIcon(decode(""));
	private static final Icon lowIcon = Localizer.getInstance().getIcon(decode(""));
	private static final Icon midIcon = Localizer.getInstance().getIcon(decode(""));
	private static final Icon highIcon = Localizer.getInstance().getIcon(decode(""));

	private int segments;
	private float level;

	public LevelMeter() {
		this(defaultSegments);
	}

	public LevelMeter(int segments) {
		setOpaque(false);
		this.segments = segments;

		int width = emptyIcon.getIconWidth();
		// Each segment takes its icon height plus segmentGap; for example, 10 segments of a
		// 6-pixel icon give a height of 80.
		int height = (emptyIcon.getIconHeight() + segmentGap) * this.segments;
		Dimension size = new Dimension(width, height);
		setSize(size);
		setMaximumSize(size);
		setMinimumSize(size);
		setPreferredSize(size);
		this.level = 0;
	}

	public void setLevel(float level) {
		// Levels outside the range are clamped to 0 and 1 rather than rejected.
		if (level < 0.0) {
			level = 0.0f;
		}
		if (level > 1.0) {
			level = 1.0f;
		}
		this.level = level;
		repaint();
	}

	public float getLevel() {
		return this.level;
	}

	public void paint(Graphics g) {
		super.paint(g);

		// Truncates, so a segment lights only once the level reaches its full share; with 10
		// segments, a level of 0.75 lights 7.
		int lit = (int) (this.level * this.segments);
		Dimension size = this.getSize();
		int x = 0;
		int y = size.height;
		for (int i = 0; i < this.segments; i++) {
			Icon icon = emptyIcon;
			if (lit > i) {
				// The icon depends on the segment's position, not on the level. With 10 segments,
				// indices 0 to 4 (0 to 40 percent) use lowIcon, 5 to 7 use midIcon, and 8 and 9
				// use highIcon.
				int percent = (int) ((float) i / this.segments * 100.0);
				if (percent < 50) {
					icon = lowIcon;
				} else if (percent < 80) {
					icon = midIcon;
				} else {
					icon = highIcon;
				}
			}
			// Segment i's top lies i+1 icon heights plus i gaps above the bottom edge, so index 0
			// sits at the bottom.
			icon.paintIcon(this, g, x, y - (i + 1) * icon.getIconHeight() - i * segmentGap);
		}
	}

	// decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 28;
				break;
			case 1:
				key = 72;
				break;
			case 2:
				key = 13;
				break;
			case 3:
				key = 108;
				break;
			default:
				key = 20;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
