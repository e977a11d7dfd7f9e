/*
 * Adds two integer pairs to a BoxShape rectangle: an optional dimension held in width and height,
 * and margins; the box size itself comes from getWidth2 and getHeight2. convertTo writes the box
 * size as width and height, the margins as x and y, and the dimension as rx and ry, leaving out
 * values its defaults can rebuild. load reads them back and falls back to fixed values when an
 * attribute read throws.
 */
package renvelia.shape;

import java.awt.Dimension;
import java.util.Map;

import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;
import renvelia.profile.SettingsNode;
import renvelia.profile.ProfileManager;
import org.jdom.Element;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.xml.AttributeReader;
import lorrodor.common.util.ValueFormatter;

/*
Rectangle shape with an optional dimension and margins
*/
public class RectShape extends BoxShape  {
//{ constants
    public static final String EMPTY =   "";
//}

//{ member vars
    private int     width       =       0;
    private int     height      =       0;
    private int     marginX     =       0;
    private int     marginY     =       0;
//}

//{ constructor
    public RectShape(Element src, Map context) {
        this();
        load(src,context);
    }

    public RectShape() {
        this(0,0);
        marginX = 0;
        marginY = 0;
    }

    public RectShape(double width_, double height_) {
        super(width_,height_);
    }
//}

//{ public method
    public void setDimension(Dimension size) {
        // The sizes are truncated to int, so 10.9 becomes 10.
        this.width  = (int) size.getWidth();
        this.height = (int) size.getHeight();
    }

    public Dimension getDimension() {
        return new Dimension(width,height);
    }
//}

//{ overwrite
    public SettingsNode getStyleSource() {
        return ProfileManager.getSection(decode(""));
    }

    public XmlElement convertTo(XmlElement xml) {
        //= call super's method first
        super.convertTo(xml);
        // Zero margins are left out; load reads a missing x or y as 0, so they survive a save and
        // reload.
        if ( marginX != 0) {
            XmlUtil.setElementAttribute(xml,"x",
                ValueFormatter.formatDouble(marginX));
        }
        if ( marginY != 0) {
            XmlUtil.setElementAttribute(xml,"y",
                ValueFormatter.formatDouble(marginY));
        }
        XmlUtil.setElementAttribute(xml,"width",
            ValueFormatter.formatDouble(getWidth2()));
        XmlUtil.setElementAttribute(xml,"height",
            ValueFormatter.formatDouble(getHeight2()));
        //= dimension related
        if ( width != 0) {
            XmlUtil.setElementAttribute(xml,"rx",
                ValueFormatter.formatDouble(width));
        }
        // ry is skipped when it equals rx because load defaults ry to rx. A 5 by 5 dimension
        // writes only rx=5 and reads back as 5,5, while 0 by 7 writes only ry=7 and reads back as
        // 0,7.
        if ( height != width) {
            XmlUtil.setElementAttribute(xml,"ry",
                ValueFormatter.formatDouble(height));
        }
        return xml;
    }

    public void load(Element data, Map context) {
        super.load(data,context);

        // If reading either margin throws, both are reset to 0.
        try {
            marginX = AttributeReader.getIntAttribute(data,"x",0);
            marginY = AttributeReader.getIntAttribute(data,"y",0);
        } catch( Exception ignore) {
            marginX = 0;
            marginY = 0;
        }
        try {
            //= dimension related
            width = AttributeReader.getIntAttribute(data,"rx",0);
            // ry falls back to the rx just read, which matches convertTo leaving ry out when the
            // two are equal.
            height = AttributeReader.getIntAttribute(data,"ry",width);
        } catch( Exception ignore) {
            width = 0;
            height = 0;
        }
        int x,y;
        try {
            x = AttributeReader.getIntAttribute(data,"width",0);
            y = AttributeReader.getIntAttribute(data,"height",0);
        } catch( Exception ignore) {
            // A failed read of the box size falls back to 100 by 100, not to the 0 used for a
            // missing attribute.
            x = y = 100;
        }
        setLocation(x,y);
    }
//}

//{ helper
    public String getDisplayName() {
        return Localizer.getInstance().getString(decode(""));
    }

    //= XOR-decodes a string constant
    private static String decode(String s) {
        // Same XOR scheme as the other shapes, with its own five keys cycled by index modulo 5.
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars);
    }
//}
}
