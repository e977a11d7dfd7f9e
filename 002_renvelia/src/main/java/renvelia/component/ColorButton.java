/*
 * Button that paints itself as one solid rectangle of its current color over its whole size, with
 * a fixed preferred size of 20 by 20 pixels.
 */
package renvelia.component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.AbstractButton;

public class ColorButton extends AbstractButton
{

	private Color color;

	public ColorButton(Color _c) {color = _c;}

	/**
	 * No repaint is requested here, so the new color appears only on the next paint.
	 */
	public void setColor(Color c){color = c;}

	public Color getColor() { return color; }

	public void paintComponent(Graphics g)
	{
		Dimension size = getSize();
		g.setColor(color);
		g.fillRect(0,0,size.width,size.height);
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(20,20);
	}

} /* ColorButton() */
