package renvelia.publish;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;

import lorrodor.common.i18n.Localizer;

public class ProgressBar extends JComponent
{
	/**
	 * The color for filling progress bar.
	 */
	private static final Color DEFAULT_BAR_COLOR = Color.GRAY;

	private static final Color BACKGROUND_COLOR = Color.WHITE;

	/**
	 * The default bar width.
	 */
	private static final int PREFERRED_WIDTH = 40;

	/**
	 * Pattern for the progress label.
	 */
	private static final String LABEL_PATTERN = "";

	/**
	 * The color for filling bar.
	 */
	private Color barColor;

	/**
	 * The progress value in range [0;1].
	 */
	private float progress = 0;

	/**
	 * The preferred size.
	 */
	private Dimension preferredSize;

	/**
	 * The minimum size.
	 */
	private Dimension minimumSize;

	/**
	 * The text padding.
	 */
	private Insets padding = new Insets(2, 2, 2, 2);

	/**
	 * Creates new progress bar component.
	 */
	public ProgressBar()
	{
		this(DEFAULT_BAR_COLOR);
	}

	/**
	 * Creates new progress bar component for given bar color.
	 *
	 * @param barColor The color for filling bar.
	 */
	public ProgressBar(Color barColor)
	{
		super();
		this.barColor = barColor;
		setBackground(BACKGROUND_COLOR);
	}

	/**
	 * Returns the bar color.
	 *
	 * @return the barColor
	 */
	public Color getBarColor()
	{
		return barColor;
	}

	/**
	 * Sets the bar color.
	 *
	 * @param barColor the barColor to set
	 */
	public void setBarColor(Color barColor)
	{
		this.barColor = barColor;
	}

	/**
	 * Returns the progress.
	 *
	 * @return The progress value in range [0;1].
	 */
	public float getProgress()
	{
		return progress;
	}

	/**
	 * Sets the progress.
	 */
	public void setProgress(float progress)
	{
		this.progress = progress;
	}

	/**
	 * Gets the text padding.
	 *
	 * @return the padding
	 */
	public Insets getPadding()
	{
		return padding;
	}

	/**
	 * Sets the text padding.
	 *
	 * @param padding the padding to set
	 */
	public void setPadding(Insets padding)
	{
		this.padding = padding;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	protected void paintComponent(Graphics g)
	{
		// Paint the background
		Dimension size = getSize();
		Insets insets = getInsets();
		Insets padding = getPadding();
		Rectangle barBounds = new Rectangle(insets.left, insets.top,
				size.width - insets.right, size.height - insets.bottom);

		g.setColor(getBackground());
		g.fillRect(barBounds.x, barBounds.y, barBounds.width, barBounds.height);

		// Paint bar
		int barWidth = (int) (barBounds.width * progress);
		g.setColor(getBarColor());
		g.fillRect(barBounds.x, barBounds.y, barWidth, barBounds.height);

		// Paint label
		Object obj = new Float(getProgress());
		Localizer localizer = Localizer.getInstance();
		String labelText = localizer.format("publish.percent", obj);

		g.setColor(getForeground());
		g.setFont(getFont());
		FontMetrics fontMetrics = g.getFontMetrics();
		int textWidth = fontMetrics.stringWidth(labelText);
		int x = barBounds.x + (barBounds.width - textWidth) / 2;
		int y = barBounds.y + (barBounds.height - fontMetrics.getHeight()) / 2;

		g.drawString(labelText, x, y + fontMetrics.getAscent());
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.Component#getMinimumSize()
	 */
	public Dimension getMinimumSize()
	{
		if (minimumSize != null) return minimumSize;
		return getPreferredSize();
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.Component#getPreferredSize()
	 */
	public Dimension getPreferredSize()
	{
		if (preferredSize != null) return preferredSize;
		FontMetrics metrics = this.getFontMetrics(this.getFont());
		int height = metrics.getHeight() + padding.top + padding.bottom;
		int width = ProgressBar.PREFERRED_WIDTH + padding.left + padding.right;
		return new Dimension(ProgressBar.PREFERRED_WIDTH, height);
	}

	private static String decodeString(String str) {
		char [] chars=str.toCharArray();
		for(int i=0,size=chars.length;i<size;i++)
		{
			switch(i%5)
			{
			case 0:
				chars[i]=(char)(chars[i]^(int)49);
				break;
			case 1:
				chars[i]=(char)(chars[i]^(int)56);
				break;
			case 2:
				chars[i]=(char)(chars[i]^(int)89);
				break;
			case 3:
				chars[i]=(char)(chars[i]^(int)14);
				break;
			default:
				chars[i]=(char)(chars[i]^(int)70);
				break;
			}
		}
		return new String(chars);
	}

}
