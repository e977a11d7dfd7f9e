package renvelia.drawing.style;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Hashtable;

import renvelia.ui.CommonUtils;

/**
 * Color attribute.
 */
public class ColorState extends PaintAttribute
{

    /** 
     * The color.
     */
    private Color color;

    /** 
     * Constructs a color attribute.
     */
    public ColorState()
    {
        this(null, null);
    }

    /**
     * Constructs a color attribute with the specified color.
     */
    public ColorState(Color color)
    {
        this(null, color);
    }

    /**
     * Constructs a color attribute with the specified color and key.
     */
    public ColorState(String key, Color color)
    {
        super(key == null ? xorString("") : key);
        this.color = color;
    }

    /** 
     * Clone all local attributes.
     */
    public Object clone()
    {
        ColorState c = (ColorState) super.clone();
        if (getColor() != null)
            c.setColor(new Color(getColor().getRGB(), true));
        return c;
    }

    /** 
     * Paints the color.
     */
    public void paintValue(Graphics2D g2d, Object value)
    {
        g2d.setColor(color);
    }

    /**
     * Gets the value of this attribute.
     */
    public Object getValue()
    {
        return this.color;
    }

    /** 
     * Sets the value of this attribute.
     */
    public void setValue(Object value)
    {
        this.color = (Color) value;
    }

    /**
     * Gets the color of this attibute.
     */
    public Color getColor()
    {
        return color;
    }

    /**
     * Sets the color of this attibute.
     */
    public void setColor(Color value)
    {
        this.color = value;
    }

    /**
     * Formats a color as a string.
     */
    public static String formatColor(Color color)
    {
    	return CommonUtils.colorToHex(color);
    }

    /**
     * Parses a color from a string.
     */
    public static Color parseColor(String color)
    {
    	return CommonUtils.parseColor(color);
    }

    /**
     * Stores the state of this attibute.
     */
    public void storeState(Hashtable table)
    {
        if (getColor() != null)
            table.put(getKey(), new Integer(getColor().getRGB()));
    }

    /**
     * Restores the state of this attibute.
     */
    public void restoreState(Hashtable table)
    {
        if (table.containsKey(getKey()))
        {
            setColor(new Color(((Number) table.get(getKey())).intValue()));
        }
    }
    
    /** 
     * Decodes an XOR-obfuscated string.
     */
    private static String xorString(String input) {
        char[] chars = input.toCharArray();
        for (int i = 0, length = chars.length; i < length; i++) {
            int j = 0;
            switch (i % 5) {
                case 0:
                    j = 62;
                    break;
                case 1:
                    j = 8;
                    break;
                case 2:
                    j = 59;
                    break;
                case 3:
                    j = 72;
                    break;
                default:
                    j = 67;
                    break;
            }
            chars[i] = (char) (j ^ chars[i]);
        }
        return new String(chars);
    }
}
