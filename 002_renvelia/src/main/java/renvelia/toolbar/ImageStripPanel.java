/*
 * Paints a strip by tiling the "background" icon across the panel's full width. Its fixed height
 * is taken from that icon. The icon is loaded once, when the class is initialised, and all
 * instances share it.
 */
package renvelia.toolbar;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JPanel;

import renvelia.ui.ImageCache;

import lorrodor.common.i18n.Localizer;

public class ImageStripPanel extends JPanel {
    private static final Icon stripIcon = Localizer.getInstance().getIcon("background");

    private Dimension preferredSize;

    public ImageStripPanel() {
        super();
        // Width 0 leaves the horizontal extent to the layout. The height equals the icon's height
        // and is also the minimum, so the strip keeps one full row of the icon.
        preferredSize = new Dimension(0, stripIcon.getIconHeight());
    }

    public Dimension getPreferredSize() {
        return preferredSize;
    }

    public Dimension getMinimumSize() {
        return preferredSize;
    }

    /**
     * super.paint runs first, so the tiles starting at 0,0 are drawn on top of the panel's normal
     * painting, children included.
     */
    public void paint(Graphics g) {
        super.paint(g);
        ImageCache.tileHorizontally(this, g, stripIcon, 0, 0,
                getSize().width);
    }

    private static String decodeString(String str){
        char[] array = str.toCharArray();
        for (int i = 0; i < array.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 0x67;
                    break;
                }
                case 1: {
                    key = 0x62;
                    break;
                }
                case 2: {
                    key = 0x7D;
                    break;
                }
                case 3: {
                    key = 0x19;
                    break;
                }
                default: {
                    key = 0x22;
                    break;
                }
            }
            array[i] = (char) (array[i] ^ key);
        }
        return new String(array);
    }

}
