/*
 * Supplies control colours from SystemColor and fills areas with either a diagonal gradient or a
 * flat colour. The takeOff flag picks lighter colours, unless altLayoutEnabled is set. Colour
 * depth is checked once when the class loads, and GradientPanel is told whether to use gradients.
 */
package renvelia.plaf;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.SystemColor;
import java.awt.Toolkit;

import renvelia.component.icon.GradientPanel;

public class QInterfaceColors
{
	/**
	 * True when the default toolkit reports at least 24 bits per pixel.
	 */
	private static boolean deepColor = Toolkit.getDefaultToolkit().getColorModel().getPixelSize() >= 24;
	static
	{
		// Gradients are switched on in GradientPanel only for deep-colour displays.
		GradientPanel.setUseGradient(deepColor);
	}

	public static boolean isDeepColor()
	{
		return deepColor;
	}

	public static Color getBaseControl()
	{
		return SystemColor.control;
	}

	public static Color getHighlightColor()
	{
		return SystemColor.controlHighlight;
	}

	public static Color getPanelControl()
	{
		return SystemColor.control;
	}

	public static Color getShadowColor()
	{
		return SystemColor.controlShadow;
	}

	public static Color getSoftHighlight()
	{
		return SystemColor.controlHighlight;
	}

	public static Color getDefaultControl()
	{
		return SystemColor.control;
	}

	/**
	 * With takeOff the gradient runs from highlight to control; otherwise it runs from control to
	 * shadow. When altLayoutEnabled is set, takeOff uses the non-takeOff pair.
	 */
	public static void fillBevelBackground(Graphics2D g2d, int w, int h, boolean takeOff)
	{
		Color main, neighbour;
		if (takeOff)
		{
			main = getSoftHighlight();
			neighbour = getDefaultControl();
			if(QStyledEditorKit$QParagraphView.altLayoutEnabled)
			{
				main = getPanelControl();
				neighbour = getShadowColor();
			}
		}
		else
		{
			main = getPanelControl();
			neighbour = getShadowColor();
		}
		fillGradient(g2d, w, h, main, neighbour);
	}

	public static void fillGradient(Graphics2D g2d, int w, int h, Color main, Color neighbour)
	{
		// The gradient runs diagonally from a fifth across the top to a fifth from the right at
		// the bottom; for w=100 and h=40 it goes from (20,0) to (80,40).
		GradientPaint painter = new GradientPaint(w / 5, 0, main, w - w / 5, h, neighbour);
		g2d.setPaint(painter);
		g2d.fillRect(0, 0, w, h);
	}

	/**
	 * A single colour fill: soft highlight for takeOff, otherwise panel control.
	 */
	public static void fillFlatBackground(Graphics2D g2d, int w, int h, boolean takeOff)
	{
		Color main;
		if (takeOff)
		{
			main = getSoftHighlight();
			if(QStyledEditorKit$QParagraphView.altLayoutEnabled)
			{
				main=getPanelControl();
			}
		}
		else
		{
			main = getPanelControl();
		}

		g2d.setColor(main);
		g2d.fillRect(0, 0, w, h);
	}

}
