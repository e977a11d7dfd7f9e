package renvelia.profile.type;

import java.awt.Font;

/**
 * A Font written as "name-style-size", style one of plain, bold, italic and bolditalic.
 */
public class FontType extends AttributeType
{
    private static final String[] STYLES = {"plain", "bold", "italic", "bolditalic"};

    public FontType()
    {
        super("font");
    }

    public Object decode(String text)
    {
        return Font.decode(text);
    }

    public String encode(Object value)
    {
        Font font = (Font) value;
        return font.getName() + "-" + STYLES[font.getStyle() & 3] + "-" + font.getSize();
    }
}
