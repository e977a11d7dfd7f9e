package renvelia.profile.type;

import java.text.ParseException;

import javax.swing.KeyStroke;

/**
 * A KeyStroke written as KeyStroke.getKeyStroke reads it, such as "ctrl pressed S".
 */
public class KeyStrokeType extends AttributeType
{
    public KeyStrokeType()
    {
        super("keystroke");
    }

    public Object decode(String text)
            throws ParseException
    {
        KeyStroke keyStroke = KeyStroke.getKeyStroke(text);
        if (keyStroke == null)
            throw new ParseException(text, 0);
        return keyStroke;
    }
}
