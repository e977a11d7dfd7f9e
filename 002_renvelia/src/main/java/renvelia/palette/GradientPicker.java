package renvelia.palette;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The colour field of the colour picker: hue from left to right, saturation from top to
 * bottom, at full brightness. Clicking or dragging in it picks a colour and fires the
 * "color" property change that ColorChooserPanel listens to.
 */
public class GradientPicker extends JPanel
{
	private static final int WIDTH = 180;
	private static final int HEIGHT = 100;
	private BufferedImage gradient;

	public GradientPicker()
	{
		setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		MouseAdapter picker = new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				pick(e.getX(), e.getY());
			}

			public void mouseDragged(MouseEvent e)
			{
				pick(e.getX(), e.getY());
			}
		};
		addMouseListener(picker);
		addMouseMotionListener(picker);
	}

	public Dimension getPreferredSize()
	{
		Insets insets = getInsets();
		return new Dimension(WIDTH + insets.left + insets.right, HEIGHT + insets.top + insets.bottom);
	}

	/**
	 * Returns the colour shown at the given point of the component.
	 */
	public Color colorAt(int x, int y)
	{
		Insets insets = getInsets();
		int w = Math.max(1, getWidth() - insets.left - insets.right);
		int h = Math.max(1, getHeight() - insets.top - insets.bottom);
		float hue = Math.min(Math.max((float) (x - insets.left) / w, 0f), 1f);
		float saturation = 1f - Math.min(Math.max((float) (y - insets.top) / h, 0f), 1f);
		return Color.getHSBColor(hue, saturation, 1f);
	}

	private void pick(int x, int y)
	{
		firePropertyChange("color", null, colorAt(x, y));
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Insets insets = getInsets();
		int w = getWidth() - insets.left - insets.right;
		int h = getHeight() - insets.top - insets.bottom;
		if (w <= 0 || h <= 0)
			return;
		if (gradient == null || gradient.getWidth() != w || gradient.getHeight() != h)
		{
			gradient = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < w; x++)
				for (int y = 0; y < h; y++)
					gradient.setRGB(x, y, colorAt(x + insets.left, y + insets.top).getRGB());
		}
		g.drawImage(gradient, insets.left, insets.top, null);
	}
}
