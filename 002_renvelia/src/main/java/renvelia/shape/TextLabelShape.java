/*
 * Draws a single line of text whose size comes only from font metrics. getBounds3 builds a box at
 * 0,0 as wide as the text and as tall as the font's line height, isNear tests against that box,
 * and setLocation does nothing. setFont has to run before any painting or bounds query because it
 * fetches the metrics, and the constructor does this with a plain 24 point default font.
 */
package renvelia.shape;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import renvelia.QMainApp;
import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;
import renvelia.toolbar.CommandToolBar;
import renvelia.toolbar.ContextPopupMenu;
import renvelia.toolbar.RecentFilesMenu;
import renvelia.toolbar.EditOptionsPanel;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.ValueFormatter;

public class TextLabelShape extends BoxShape  {
//{ constants
    private static Font      DEFAULT_FONT  = new Font(decode(""),Font.PLAIN,24);
//}

//{ member vars
    private String               text;
    private Font                 font;
    private FontMetrics          metrics;
//}

//{ constructor
    public TextLabelShape() {
        this("");
    }

    public TextLabelShape(String text) {
        this.text = text;
        setFont(DEFAULT_FONT);
    }
//}

//{ public methods
    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setFont(Font font) {
        this.font = font;
        // The metrics come from the main window, and the constructor calls this method, so a label
        // cannot be built before that window exists.
        metrics = QMainApp.getMainWindow().getFontMetrics(this.font);
    }

    public Font getFont() {
        return font;
    }
//}

//{ painting
    public void paintStroke(Graphics2D g2d) {
        g2d.setFont(font);
        // The baseline sits one font descent above the bottom of the box; with a line height of 28
        // and a descent of 6, the text is drawn at y 22.
        Rectangle2D rect = getBounds3();
        //= offset 0,0 to draw on upperleft corner of border
        g2d.drawString(text,0,(int)(rect.getHeight()-metrics.getDescent()));
    }
//}

//{ shape
    //= ignored, the bounds follow the text metrics
    public void setLocation(double x, double y) {}

    /**
     * The tolerance argument is not used.
     */
    public boolean isNear(Point2D pt, double tolerance) {
        return getBounds3().contains(pt);
    }

    public Rectangle2D getBounds3() {
        // The box is recomputed on each call, so it follows setText and setFont at once.
        return new Rectangle2D.Double(0,0,metrics.stringWidth(text),metrics.getHeight());
    }
//}

//{ ui
    public CommandToolBar getSettings() {
        CommandToolBar col = EditOptionsPanel.getInstance();
        // The panel is shared, so each call points its action handler at this label.
        col.setActionHandler(this);
        return col;
    }

    public ContextPopupMenu getMenu() {
        // Every label returns the same shared menu instance.
        return RecentFilesMenu.getInstance();
    }
//}

//{ style
    public XmlElement convertTo(XmlElement xml) {
        // Only the size derived from the text is added; no text or font attribute is written here.
        super.convertTo(xml);
        XmlUtil.setElementAttribute(xml,"width",
            ValueFormatter.formatDouble(getWidth2()));
        XmlUtil.setElementAttribute(xml,"height",
            ValueFormatter.formatDouble(getHeight2()));
        return xml;
    }
//}

//{ helper
    public String getDisplayName() {
        return Localizer.getInstance().getString(decode(""));
    }

    //= XOR-decodes a string constant
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars);
    }
//}
}
