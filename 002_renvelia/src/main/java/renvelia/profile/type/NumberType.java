package renvelia.profile.type;

import java.text.ParseException;

/**
 * A number: an Integer, or, for the types named "long", "float" and "double",
 * a number of that kind.
 */
public class NumberType extends AttributeType
{
    public NumberType()
    {
        this("integer");
    }

    public NumberType(String name)
    {
        super(name);
    }

    public Object decode(String text)
            throws ParseException
    {
        try
        {
            if (getName().equals("long"))
                return Long.valueOf(text);
            if (getName().equals("float"))
                return Float.valueOf(text);
            if (getName().equals("double"))
                return Double.valueOf(text);
            return Integer.valueOf(text);
        }
        catch (NumberFormatException e)
        {
            throw failure(text, e);
        }
    }
}
