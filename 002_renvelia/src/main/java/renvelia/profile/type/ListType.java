/*
 * Turns comma-separated profile text into a Vector of strings, and a List back into such text.
 */
package renvelia.profile.type;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * A list of texts written one after the other, separated by commas.
 */
public class ListType extends AttributeType
{
    public ListType()
    {
        super("list");
    }

    public Object decode(String text)
    {
        Vector list = new Vector();
        // Empty text gives an empty list, not one empty item; "a , b" splits into "a" and "b", and
        // trailing empty items are dropped.
        if (text.length() > 0)
            list.addAll(Arrays.asList(text.split("\\s*,\\s*")));
        return list;
    }

    public String encode(Object value)
    {
        StringBuffer text = new StringBuffer();
        // Joins items with bare commas, so "a" and "b" become "a,b".
        for (int i = 0; i < ((List) value).size(); i++)
            text.append(i == 0 ? "" : ",").append(((List) value).get(i));
        return text.toString();
    }
}
