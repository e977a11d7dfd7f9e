/*
 * Abstract list item of kind 0 that adds a link, description, tooltip and enabled flag to the base
 * name. load and save extend the base name handling with the link, description and tooltip
 * attributes. The enabled flag is neither written nor read, so it lives only in memory. isComplete
 * checks that the three text fields are all filled, and the link serves as the title.
 */
package renvelia.publish;

import javax.swing.Icon;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdom.Element;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.StringUtils;
import lorrodor.common.xml.AttributeReader;

public abstract class ViewletItem
extends PublishItem
{

    /**
     * Logger and icons are created once per class load, with names and icon keys taken from
     * decodeString10.
     */
    private static Logger logger = LogManager.getLogger(decodeString10(""));

    public static final Icon ICON = Localizer.getInstance().getIcon(decodeString10(""));
    public static final Icon hoverIcon = Localizer.getInstance().getIcon(decodeString10(""));
    public static final Icon selectedIcon = Localizer.getInstance().getIcon(decodeString10(""));

    private String           link;
    private String           description;
    private String           tooltip;
    private boolean          enabled;

    /**
     * Non-null defaults let isComplete and save work on a fresh item.
     */
    public ViewletItem()
    {
        link = "";
        description = "";
        tooltip = "";
        enabled = false;
    }

    /**
     * This constructor does not set enabled, so it keeps its false default.
     */
    public ViewletItem(final String name, final String link, final String description, final String tooltip)
    {
        super(name);
        this.link = link;
        this.description = description;
        this.tooltip = tooltip;
    }

    public String getLink()
    {
        return link;
    }

    public void setLink(final String link)
    {
        this.link = link;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(final String description)
    {
        this.description = description;
    }

    public String getTooltip()
    {
        return tooltip;
    }

    public void setTooltip(final String tooltip)
    {
        this.tooltip = tooltip;
    }

    public boolean isComplete()
    {
        // All three fields must be non-empty. For example, link "a", description "b" and tooltip
        // "" give false.
        return !StringUtils.isEmpty(getLink()) && !StringUtils.isEmpty(getDescription()) && !StringUtils.isEmpty(getTooltip());
    }

    @Override
    public void load(Element e)
    {
        super.load(e);

        // An absent attribute becomes "", so after a load no field is null.
        link = AttributeReader.getStringAttribute(e, "link", "");
        description = AttributeReader.getStringAttribute(e, "description", "");
        tooltip = AttributeReader.getStringAttribute(e, "tooltip", "");
    }

    @Override
    public void save(Element e)
    {
        super.save(e);

        // Null fields are skipped, so a null value leaves any matching attribute already on e
        // unchanged.
        if (link != null)
            e.setAttribute("link", link);
        if (description != null)
            e.setAttribute("description", description);
        if (tooltip != null)
            e.setAttribute("tooltip", tooltip);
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
    public int getKind()
    {
        // Kind 0 sorts after ViewletLinkItem's -1 and before UrlItem's 1.
        return 0;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }


    /**
     * Returns a copy of the input of the same length, each character XORed with one of five fixed
     * characters selected by its index modulo 5.
     */
    private static String decodeString10(String encoded) {
        char[] chars = encoded.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= '9';
                    break;
                case 1:
                    chars[i] ^= 'x';
                    break;
                case 2:
                    chars[i] ^= 'y';
                    break;
                case 3:
                    chars[i] ^= 'N';
                    break;
                default:
                    chars[i] ^= 25;
                    break;
            }
        }
        return new String(chars);
    }

}
