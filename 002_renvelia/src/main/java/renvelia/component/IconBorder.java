/*
 * Border drawn by an IconFrame built from a path. Its insets start as the heights of the north and
 * south icons and the widths of the west and east icons, and painting is delegated to the frame.
 */
package renvelia.component;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

public class IconBorder implements Border
{

	private IconFrame iconSet;
	private Insets insets;

	public IconBorder(String path)
	{
		iconSet = new IconFrame(path);
		insets = new Insets(iconSet.getNorth().getIconHeight(),iconSet.getWest().getIconWidth(),
						iconSet.getSouth().getIconHeight(),iconSet.getEast().getIconWidth());
	}

	public Insets getBorderInsets(Component c) { return insets; }

	/**
	 * Replaces the insets for every component that shares this border instance; the component
	 * argument is not used.
	 */
	public void setInsets(Component c, Insets _insets) { insets = _insets; }

	public boolean isBorderOpaque() { return false; }

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		iconSet.paint(c,g,x,y,width,height);
	}

} /* IconBorder */
