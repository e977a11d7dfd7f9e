/*
 * Converts a Color to and from profile text: Color.decode reads it, with any number format failure
 * rethrown as a ParseException, and encode writes a hash and six hex digits, dropping alpha.
 */
package renvelia.profile.type;

import java.awt.Color;
import java.text.ParseException;

/**
 * A Color written as "#rrggbb".
 */
public class ColorType extends AttributeType
{
    public ColorType()
    {
        super("color");
    }

    public Object decode(String text)
            throws ParseException
    {
        try
        {
            return Color.decode(text);
        }
        catch (NumberFormatException e)
        {
            throw failure(text, e);
        }
    }

    public String encode(Object value)
    {
        String hex = Integer.toHexString(((Color) value).getRGB() & 0xffffff);
        // Pads to six digits: blue gives hex "ff", so "#0000" plus "ff" yields "#0000ff".
        return "#000000".substring(0, 7 - hex.length()) + hex;
    }
}
