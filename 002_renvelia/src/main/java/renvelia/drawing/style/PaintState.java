package renvelia.drawing.style;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.util.Hashtable;

/**
 * A PaintState is a single paint to be used when drawing onto the canvas.
 */
public class PaintState extends PaintAttribute
{
    /**
     * Painter for this object.
     */
    public Paint paint;

    /**
     * Create a paint state.
     */
    public static PaintState create(Paint value)
    {
        return new PaintState(value);
    }

    /**
     * Constructs a PaintState with no paint.
     */
    public PaintState()
    {
        paint = null;
    }

    /**
     * Constructs a PaintState with the specified paint.
     */
    public PaintState(Paint paint)
    {
        this.paint = paint;
    }

    /**
     * Paints the shape with the assigned paint.
     */
    public void paintValue(Graphics2D g2d, Object value)
    {
        g2d.setPaint(paint);
    }

    /**
     * Gets the given paint.
     *
     * @see   PaintState#setValue
     */
    public Object getValue()
    {
        return paint;
    }

    /**
     * Sets the given paint.
     */
    public void setValue(Object value)
    {
        this.paint = (Paint) value;
    }

    /**
     * Gets the given paint.
     *
     * @see   PaintState#setPaint
     */
    public Paint getPaint()
    {
        return paint;
    }

    /** 
     * Sets the given paint.
     */
    public void setPaint(Paint value)
    {
        this.paint = value;
    }

    /**
     * Stores the state of this paint attribute.
     */
    public void storeState(Hashtable table)
    {
        if (paint instanceof Color)
        {
            table.put("color", new Integer(((Color) paint).getRGB()));
            if(PaintAttribute.toggled==false) 
            	return;
        }
        table.put("paint", paint);
    }

    /**
     * Restores the state of this paint attribute.
     */
    public void restoreState(Hashtable table)
    {
        if (table.containsKey("paint"))
        {
           paint = (Paint) table.get("paint");
           if(PaintAttribute.toggled==false) 
           return;
        }

        if (table.containsKey("color"))
            paint = new Color(((Number) table.get ("color")).intValue());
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
                    j = 119;
                    break;
                case 1:
                    j = 91;
                    break;
                case 2:
                    j = 84;
                    break;
                case 3:
                    j = 33;
                    break;
                default:
                    j = 123;
                    break;
            }
            chars[i] = (char) (j ^ chars[i]);
        }
        return new String(chars);
    }
}
