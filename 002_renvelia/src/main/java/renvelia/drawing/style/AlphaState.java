package renvelia.drawing.style;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.util.Hashtable;

/**
 * Alpha (transparency) attribute.
 */
public class AlphaState extends PaintAttribute
{

    /**
     * Composite built from the alpha value.
     */
    private AlphaComposite composite;

    /**
     * Value of alpha.
     */
    private Float value;

    /**
     * Constructs an Alpha that is completely opaque.
     */
    public AlphaState()
    {
        this(null, 1.0f);
    }

    /**
     * Constructs a alpha attribute.
     */
    public AlphaState(float value)
    {
        this(null, value);
    }

    /**
     * Constructs a alpha attribute.
     */
    public AlphaState(String key, float value)
    {
        super(key == null ? xorString("") : key);
        setAlpha(value);
    }

    /**
     * Clone all local atributes.
     */
    public Object clone()
    {
        AlphaState alpha = (AlphaState) super.clone();
        alpha.setAlpha(this.getAlpha());
        return alpha;
    }

    /**
     * Paints this composite attribute.
     */
    public void paintValue(Graphics2D g2d, Object value)
    {
        g2d.setComposite(composite);
    }

    /**
     * Gets the alpha float value.
     */
    public Object getValue()
    {
        return value;
    }

    /**
     * Sets the alpha float value.
     */
    public void setValue(Object value)
    {
        setAlpha(((Float)value).floatValue());
    }

    /**
     * Gets the alpha value.
     */
    public float getAlpha()
    {
        return value.floatValue();
    }

    /**
     * Sets alpha.
     */
    public void setAlpha(float value)
    {
        this.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, value);
        this.value = new Float(value);
    }

    /**
     * Stores the state of this attibute.
     */
    public void storeState(Hashtable table)
    {
        table.put(getKey(), value);
    }

    /**
     * Restores the state of this attibute.
     */
    public void restoreState(Hashtable table)
    {
        if (table.containsKey(getKey()))
        {
            setAlpha(((Number) table.get (getKey())).floatValue());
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
                    j = 23;
                    break;
                case 1:
                    j = 82;
                    break;
                case 2:
                    j = 85;
                    break;
                case 3:
                    j = 76;
                    break;
                default:
                    j = 38;
                    break;
            }
            chars[i] = (char) (j ^ chars[i]);
        }
        return new String(chars);
    }
}
