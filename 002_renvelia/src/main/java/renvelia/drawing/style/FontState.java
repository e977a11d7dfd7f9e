package renvelia.drawing.style;

import java.awt.Font;
import java.awt.Graphics2D;
import java.util.Hashtable;

/**
 * A FontState is a single Font to be used when drawing text.
 * This can be set and retrieved.
 */
public class FontState extends PaintAttribute {
    Font font;
    
    public static FontState create(Font font) {
        return new FontState(font);
    }
    
    /** Constructs font paint. */
    public FontState() {}
    
    /** Constructs font paint. */
    public FontState(Font font) {
        this.font = font;
    }
    

    /** Paints the font. */
    public void paintValue(Graphics2D g2d, Object value) {
        g2d.setFont(font);
    }

    /** Gets the given font. 
	 * @see #setValue(Object)
	 */
    public Object getValue() {
        return font;
    }

    /** Sets the given font. */
    public void setValue(Object value) {
        this.font = (Font) value;
    }

    /**
     * Stores the state of this paint attribute.
     */
    public void storeState(Hashtable table)
    {
        table.put("font", font);
    }

    /**
     * Restores the state of this paint attribute.
     */
    public void restoreState(Hashtable table)
    {
        if (table.containsKey("font"))
           font = (Font) table.get("font");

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
                    j = 95;
                    break;
                case 1:
                    j = 106;
                    break;
                case 2:
                    j = 86;
                    break;
                case 3:
                    j = 120;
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
