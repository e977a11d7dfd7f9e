package renvelia.ui;

import java.awt.Dimension;

/**
 * This is a simple clone of the Dimension, however it exposes
 * the width and height dimensions as double primitives rather than
 * ints.
 */
public class DoubleDimension extends Dimension
{
	private double width,height;

	public DoubleDimension()
	{
		this(0,0);
	}

	/**
	 * Constructs a Double dimension with the specified width and height.
	 */
	public DoubleDimension(double w, double h)
	{
		setSize(w, h);
	}

	/**
	 *Returns the width of this <code>Dimension</code> in double precision.
	 */
	public double getWidth()
	{
		return width;
	}

	/**
	 *Returns the height of this <code>Dimension</code> in double precision.
	 */
	public double getHeight()
	{
		return height;
	}

	public void setSize(double width, double height)
	{
		this.width = width;
		this.height = height;
	}

	public String toString()
	{
		return "" + decodeString("") + width + decodeString("") + height + "";
	}

	public void setWidth(double w)
	{
		width = w;
	}

	public void setHeight(double h)
	{
		height = h;
	}

	/**
	 * Clone returns a new dimension that has the same height and width
	 * as the original.
	 */
	public Object clone()
	{
		return new DoubleDimension(getWidth(),getHeight());
	}

	public boolean equals(Object o)
	{
		if(o instanceof DoubleDimension
				&& width == ((DoubleDimension)o).getWidth()
				&& height == ((DoubleDimension)o).getHeight()) return true;
		return false;
	}

	public int hashCode()
	{
		// This should probably be improved, but at least we don't have
		// trivial collisions (such as DoubleDimension(3,2) and (2,3)).
		return (int) width*10000+ (int) height;
	}

	private static String decodeString(String s) {
		char[] chars = s.toCharArray();
		int len = chars.length;
		for (int i = 0; i < len; i++) {
			chars[i] = (char) (chars[i] ^ switch (i % 5) {
				case 0 -> 122;
				case 1 -> 46;
				case 2 -> 90;
				case 3 -> 2;
				default -> 4;
			});
		}
		return new String(chars);
	}
}
