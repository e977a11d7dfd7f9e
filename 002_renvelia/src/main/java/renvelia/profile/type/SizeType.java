/*
 * Reads a Dimension from "width,height" text through decodePair and writes it back the same way,
 * so "640, 480" gives 640 by 480.
 */
package renvelia.profile.type;

import java.awt.Dimension;
import java.text.ParseException;

/**
 * A Dimension written as "width,height".
 */
public class SizeType extends AttributeType
{
    public SizeType()
    {
        super("size");
    }

    public Object decode(String text)
            throws ParseException
    {
        // No comma or a non-integer part ends in a ParseException.
        int[] pair = decodePair(text);
        return new Dimension(pair[0], pair[1]);
    }

    public String encode(Object value)
    {
        Dimension size = (Dimension) value;
        return size.width + "," + size.height;
    }
}
