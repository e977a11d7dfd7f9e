package renvelia.palette;

import java.awt.Color;
import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.Document;

import renvelia.ui.CommonUtils;

/**
 * Text input used to modify a color by setting its HEX RGB value.
 */
public class HexColorField extends JTextField
{
	
	protected Toolkit toolkit;
	private static final String emptyText = "";
	private static final int columnCount = 7;
	public static boolean debugMode = false;
	
	/**
	 * Creates a HEX-value input field.
	 */
	public HexColorField()
	{
		super(columnCount);
		this.toolkit = Toolkit.getDefaultToolkit();
	}
	
	/**
	 * Gets the color.
	 */
	public Color getColor()
	{
		return CommonUtils.parseColor(getText());
	}
	
	/**
	 * Sets the color.
	 */
	public void setColor(Color c)
	{
		setText(CommonUtils.colorToHex(c).toUpperCase());
	}
	
	/**
	 * Creates the document that only accepts HEX input.
	 */
	protected Document createDefaultModel()
	{
		return new HexColorDocument(this);
	}
	
}
