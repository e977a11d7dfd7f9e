package renvelia.profile.type;

/**
 * A value kept as plain text.
 */
public class TextType extends AttributeType
{
    public TextType()
    {
        this("text");
    }

    public TextType(String name)
    {
        super(name);
    }

    public Object decode(String text)
    {
        return text;
    }
}
