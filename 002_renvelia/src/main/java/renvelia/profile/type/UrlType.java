package renvelia.profile.type;

/**
 * A web address, kept as text.
 */
public class UrlType extends TextType
{
    public UrlType()
    {
        super("url");
    }
}
