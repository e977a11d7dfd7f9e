/*
 * List item of kind 2 describing viewlet options: url, label, tooltip, link, an integer size and a
 * visible flag, with the url as its title. load and save extend the base name handling with all
 * six values. The tooltip is stored through StringCipher: encryptText on save, decryptText on
 * load. edit runs a modal ServerConfigDialog and copies its values back only when it is confirmed.
 */
package renvelia.publish;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.Icon;

import org.jdom.Element;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.StringCipher;
import lorrodor.common.xml.AttributeReader;

public class ViewletOptionsItem
extends PublishItem
{
    public static final Icon ICON = Localizer.getInstance().getIcon(decodeString13(""));
    public static final Icon hoverIcon = Localizer.getInstance().getIcon(decodeString13(""));
    public static final Icon selectedIcon = Localizer.getInstance().getIcon(decodeString13(""));
    public static final String ID = "";
    /**
     * Used both by the no-argument constructor and as load's fallback when the size attribute is
     * absent.
     */
    public static final int DEFAULT_SIZE = 21;
    public static final String ALT_ID = "";

    private String           url;
    private String           label;
    private String           tooltip;
    private String           link;
    private int              size;
    private boolean          visible;

    /**
     * Non-null strings, size 21 and hidden: the same values load falls back to for absent
     * attributes.
     */
    public ViewletOptionsItem()
    {
        url = "";
        label = "";
        tooltip = "";
        link = "";
        size = DEFAULT_SIZE;
        visible = false;
    }

    public ViewletOptionsItem(final String name, final String url, final String label, final String tooltip, final String link, final int size,
        final boolean visible)
    {
        super(name);
        this.url = url;
        this.label = label;
        this.tooltip = tooltip;
        this.link = link;
        this.size = size;
        this.visible = visible;
    }

    public String getLink()
    {
        return link;
    }

    public void setLink(final String link)
    {
        this.link = link;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(final String label)
    {
        this.label = label;
    }

    public String getTooltip()
    {
        return tooltip;
    }

    public void setTooltip(final String tooltip)
    {
        this.tooltip = tooltip;
    }

    public int getSize()
    {
        return size;
    }

    public void setSize(final int size)
    {
        this.size = size;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(final String url)
    {
        this.url = url;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(final boolean visible)
    {
        this.visible = visible;
    }

    @Override
    public void load(Element e)
    {
        super.load(e);

        url = AttributeReader.getStringAttribute(e, "url", "");
        label = AttributeReader.getStringAttribute(e, "label", "");
        // The stored tooltip is passed through StringCipher.decryptText before being kept; an
        // absent attribute passes "" to it.
        tooltip = StringCipher.decryptText(AttributeReader.getStringAttribute(e, "tooltip", ""));
        link = AttributeReader.getStringAttribute(e, "link", "");
        // Absent size gives 21 and absent visible gives false, the same as the no-argument
        // constructor.
        size = AttributeReader.getIntAttribute(e, "size", DEFAULT_SIZE);
        visible = AttributeReader.getBooleanAttribute(e, "visible", false);
    }

    @Override
    public void save(Element e)
    {
        super.save(e);

        if (url != null)
            e.setAttribute("url", url);
        if (label != null)
            e.setAttribute("label", label);
        // The tooltip is the only value encrypted before writing, the counterpart of the
        // decryptText call in load.
        if (tooltip != null)
        {
            final String integetTooltip = StringCipher.encryptText(tooltip);
            e.setAttribute("tooltip", integetTooltip);
        }
        if (link != null)
            e.setAttribute("link", link);
        // size and visible are primitives, so they are written on every save, e.g. size="21"
        // visible="false".
        e.setAttribute("size", Integer.toString(size));
        e.setAttribute("visible", Boolean.toString(visible));
    }

    @Override
    public String getTitle()
    {
        return getUrl();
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
        ServerConfigDialog dlg = null;
        if (owner instanceof Dialog)
            dlg = new ServerConfigDialog((Dialog) owner, true);
        else if (owner instanceof Frame)
            dlg = new ServerConfigDialog((Frame) owner, true);
        // Only Dialog and Frame owners produce a dialog; any other owner makes edit return false.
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
        // The highest kind here, so options items sort after every other kind.
        return 2;
    }


    /**
     * Returns a same-length copy of the input where each character is XORed with one of five fixed
     * characters picked by index modulo 5; index 3, for example, uses the fourth.
     */
    private static String decodeString13(String encoded) {
        char[] chars = encoded.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 'a';
                    break;
                case 1:
                    chars[i] ^= 26;
                    break;
                case 2:
                    chars[i] ^= '|';
                    break;
                case 3:
                    chars[i] ^= 'O';
                    break;
                default:
                    chars[i] ^= ' ';
                    break;
            }
        }
        return new String(chars);
    }

}
