/*
 * Abstract base for entries in the publish list. It holds a name, stores it as a "name" attribute
 * on a JDOM element, and defines equality and ordering. Subclasses supply a kind number, a title,
 * icons and an edit dialog, and they extend load and save by calling these base versions first.
 * Ordering groups items by kind and then sorts by name, ignoring case.
 */
package renvelia.publish;

import java.awt.Window;

import javax.swing.Icon;

import org.jdom.Element;

import lorrodor.common.xml.AttributeReader;

public abstract class PublishItem
implements Cloneable, Comparable
{
    public static int counter = 0;

    private String       name;

    public PublishItem()
    {
        name = "";
    }

    public PublishItem(final String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    /**
     * Shallow field copy through Object.clone. Because this class implements Cloneable the catch
     * is not reached, so a null return is only possible in principle.
     */
    public Object clone()
    {
        Object obj = null;
        try
        {
            obj = super.clone();
        }
        catch(CloneNotSupportedException e)
        {
        }
        return obj;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj == null)
            return false;
        if (this == obj)
            return true;
        // Requires the exact same runtime class, so a UrlItem and a ViewletOptionsItem with the
        // same name are unequal. Names are then compared ignoring case, so "Home" equals "HOME".
        if (!getClass().equals(obj.getClass()))
            return false;
        if (obj instanceof PublishItem)
            return getName().equalsIgnoreCase(((PublishItem) obj).getName());
        else
            return false;
    }

    public abstract int getKind();

    public abstract String getTitle();

    public abstract Icon getIcon();

    public abstract Icon getSelectedIcon();

    public abstract boolean edit(Window owner);

    /**
     * A lower kind sorts first (-1, then 0, 1, 2); items of the same kind compare their names
     * ignoring case. Anything that is not a PublishItem makes this item compare as greater.
     */
    public int compareTo(final Object o)
    {
        if (o instanceof PublishItem)
        {
            final PublishItem item = (PublishItem) o;
            if (getKind() == item.getKind())
                return getName().compareToIgnoreCase(item.getName());
            else
            {
                if (getKind() < item.getKind())
                    return -1;
                if (getKind() > item.getKind())
                    return 1;
            }
        }
        return 1;
    }

    public void load(Element e)
    {
        // "" is passed as the default for an absent name attribute.
        name = AttributeReader.getStringAttribute(e, "name", "");
    }

    public void save(Element e)
    {
        // A null name writes nothing, so any name attribute already on e is left as it is.
        if (name != null)
            e.setAttribute("name", name);
    }


    /**
     * Returns a copy of the input of the same length with every character XORed by one of five
     * fixed characters, chosen by position modulo 5.
     */
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 'K';
                    break;
                case 1:
                    chars[i] ^= '\f';
                    break;
                case 2:
                    chars[i] ^= 'u';
                    break;
                case 3:
                    chars[i] ^= '\\';
                    break;
                default:
                    chars[i] ^= 'k';
                    break;
            }
        }
        return new String(chars);
    }

}
