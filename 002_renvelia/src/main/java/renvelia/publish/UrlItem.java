/*
 * List item of kind 1 that adds a single link to the inherited name and uses that link as its
 * title. load reads the link attribute after the name, and save writes it after the name. edit
 * runs a modal DirectoryConfigDialog over the owner and copies the values into the item only when
 * it is confirmed.
 */
package renvelia.publish;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.Icon;

import org.jdom.Element;

import lorrodor.common.i18n.Localizer;

public class UrlItem
extends PublishItem
{
    /**
     * The three icons are looked up through Localizer once, when the class is initialized, using
     * keys from decodeString12; every instance shares them.
     */
    public static final Icon ICON = Localizer.getInstance().getIcon(decodeString12(""));
    public static final Icon hoverIcon = Localizer.getInstance().getIcon(decodeString12(""));
    public static final Icon selectedIcon = Localizer.getInstance().getIcon(decodeString12(""));
    public static final String ID = "";

    private String           link;

    public UrlItem()
    {
        link = "";
    }

    public UrlItem(final String name, final String link)
    {
        super(name);
        this.link = link;
    }

    public String getLink()
    {
        return link;
    }

    public void setLink(final String link)
    {
        this.link = link;
    }

    @Override
    public void load(Element e)
    {
        super.load(e);

        // A missing attribute gives null, which becomes "". A present value is trimmed, so "  abc
        // " loads as "abc".
        link = e.getAttributeValue("link");
        if (link == null)
            link = "";
        else
            link = link.trim();
    }

    @Override
    public void save(Element e)
    {
        super.save(e);

        // A null link is skipped, so any link attribute already on e stays.
        if (link != null)
            e.setAttribute("link", link);
    }

    @Override
    public String getTitle()
    {
        return getLink();
    }

    @Override
    public Icon getIcon()
    {
        return ICON;
    }

    @Override
    public Icon getSelectedIcon()
    {
        return selectedIcon;
    }

    @Override
    public boolean edit(Window owner)
    {
        DirectoryConfigDialog dlg = null;
        // Only Dialog and Frame owners get a dialog; any other Window, or null, makes edit return
        // false.
        if (owner instanceof Dialog)
            dlg = new DirectoryConfigDialog((Dialog) owner, true);
        else if (owner instanceof Frame)
            dlg = new DirectoryConfigDialog((Frame) owner, true);
        if (dlg != null)
        {
            dlg.loadItem(this);
            if (dlg.showModal())
            {
                dlg.saveItem(this);
                return true;
            }
        }
        return false;
    }

    @Override
    public int getKind()
    {
        // Kind 1 places these items after viewlet items (0) and before option items (2) in
        // compareTo.
        return 1;
    }


    /**
     * Gives a copy of the input of the same length, each character XORed with one of five fixed
     * values according to its index modulo 5.
     */
    private static String decodeString12(String encoded) {
        char[] chars = encoded.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= '-';
                    break;
                case 1:
                    chars[i] ^= 'l';
                    break;
                case 2:
                    chars[i] ^= 'A';
                    break;
                case 3:
                    chars[i] ^= 27;
                    break;
                default:
                    chars[i] ^= 31;
                    break;
            }
        }
        return new String(chars);
    }

}
