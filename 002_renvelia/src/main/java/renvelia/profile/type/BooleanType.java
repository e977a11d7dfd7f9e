package renvelia.profile.type;

/**
 * A Boolean written as "true" or "false".
 */
public class BooleanType extends AttributeType
{
    public BooleanType()
    {
        super("boolean");
    }

    public Object decode(String text)
    {
        return Boolean.valueOf(text);
    }
}
