package renvelia.profile.type;

import java.text.ParseException;

/**
 * The type of a profile attribute value: the name a profile file gives it and
 * how the value is read from and written to the text of that file.
 */
public abstract class AttributeType
{
    private final String name;

    protected AttributeType(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Reads a value from the text of a profile file.
     * @param text the text, trimmed
     * @return the value
     * @throws ParseException the text does not hold a value of this type
     */
    public abstract Object decode(String text)
            throws ParseException;

    /**
     * Writes a value as the text of a profile file.
     * @param value the value
     * @return the text
     */
    public String encode(Object value)
    {
        return String.valueOf(value);
    }

    static ParseException failure(String text, Exception cause)
    {
        ParseException e = new ParseException(text, 0);
        e.initCause(cause);
        return e;
    }

    /** Reads two whole numbers written as "first,second". */
    static int[] decodePair(String text)
            throws ParseException
    {
        int comma = text.indexOf(',');
        try
        {
            return new int[] {Integer.parseInt(text.substring(0, comma).trim()),
                    Integer.parseInt(text.substring(comma + 1).trim())};
        }
        catch (RuntimeException e)
        {
            throw failure(text, e);
        }
    }
}
