package renvelia.profile.type;

import java.util.Locale;

/**
 * A Locale written as "language_COUNTRY_variant", the parts after the language optional.
 */
public class LocaleType extends AttributeType
{
    public LocaleType()
    {
        super("locale");
    }

    public Object decode(String text)
    {
        String[] parts = (text + "__").split("_", 3);
        return new Locale(parts[0], parts[1], parts[2].replaceAll("_+$", ""));
    }
}
