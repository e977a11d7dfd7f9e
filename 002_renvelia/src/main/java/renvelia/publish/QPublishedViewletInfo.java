/*
 * Value holder for a published viewlet: name, numeric id, viewlet URL and stats URL, starting as
 * empty strings and id -1. encode appends a new "published" child to a given XmlElement with the
 * id and any non-empty URLs. decode reads the same attributes back from a JDOM "published" child.
 * The name takes part in neither step, only in equals, which compares all four fields.
 */
package renvelia.publish;

import org.jdom.Element;

public class QPublishedViewletInfo
{
    private String name = "";
    private int viewletId = -1;
    private String viewletUrl = "";
    private String statsUrl = "";

    public QPublishedViewletInfo()
    {
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public int getViewletId()
    {
        return viewletId;
    }

    public void setViewletId(final int viewletId)
    {
        this.viewletId = viewletId;
    }

    public String getViewletUrl()
    {
        return viewletUrl;
    }

    public void setViewletUrl(final String viewletUrl)
    {
        this.viewletUrl = viewletUrl;
    }

    public String getStatsUrl()
    {
        return statsUrl;
    }

    public void setStatsUrl(final String statsUrl)
    {
        this.statsUrl = statsUrl;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if ((obj == null) || (!(obj instanceof QPublishedViewletInfo)))
        {
            return false;
        }
        else
        {
            final QPublishedViewletInfo info = (QPublishedViewletInfo) obj;
            // Fields start non-null, but if a setter has stored null in name, viewletUrl or
            // statsUrl, the equals call on that field throws NullPointerException.
            return name.equals(info.name) && (viewletId == info.viewletId) && viewletUrl.equals(info.viewletUrl) && statsUrl.equals(info.statsUrl);
        }
    }


    public renvelia.v.xml.XmlElement encode(renvelia.v.xml.XmlElement parent)
    {
        renvelia.v.xml.XmlElement result = new renvelia.v.xml.XmlElement("published");
        // The id is always written, -1 included. Empty URLs are left out, and decode's "" defaults
        // bring them back as empty.
        result.setAttribute("id", Integer.toString(viewletId));
        if (!lorrodor.common.util.StringUtils.isEmpty(viewletUrl))
            result.setAttribute("url", viewletUrl);
        if (!lorrodor.common.util.StringUtils.isEmpty(statsUrl))
            result.setAttribute("stats", statsUrl);
        parent.addContent(result);
        return result;
    }

    public void decode(Element parent)
    {
        // Without a "published" child every field keeps its current value. When the child exists,
        // an absent id becomes -1 and absent URLs become "".
        Element self = parent.getChild("published");
        if (self != null)
        {
            viewletId = lorrodor.common.xml.AttributeReader.getIntAttribute(self, "id", -1);
            viewletUrl = self.getAttributeValue("url", "");
            statsUrl = self.getAttributeValue("stats", "");
        }
    }


    /**
     * Makes a same-length copy of the input, each character XORed with one of five fixed values
     * selected by index modulo 5.
     */
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 5;
                    break;
                case 1:
                    chars[i] ^= 'y';
                    break;
                case 2:
                    chars[i] ^= 55;
                    break;
                case 3:
                    chars[i] ^= 'u';
                    break;
                default:
                    chars[i] ^= '%';
                    break;
            }
        }
        return new String(chars);
    }

}
