/*
 * Reads a Point from "x,y" text through decodePair and writes it back as "x,y", so "3, 4" gives
 * Point(3,4).
 */
package renvelia.profile.type;

import java.awt.Point;
import java.text.ParseException;

/**
 * A Point written as "x,y".
 */
public class PositionType extends AttributeType
{
    public PositionType()
    {
        super("position");
    }

    public Object decode(String text)
            throws ParseException
    {
        // No comma or a non-integer part ends in a ParseException.
        int[] pair = decodePair(text);
        return new Point(pair[0], pair[1]);
    }

    public String encode(Object value)
    {
        Point point = (Point) value;
        return point.x + "," + point.y;
    }
}
