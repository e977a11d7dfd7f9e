package renvelia.ui2;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;

import renvelia.ui.ImageCache;

import lorrodor.common.i18n.Localizer;

/**
 * <B>PURPOSE: </B>Draws a vertical strip of a top, a stretched middle and a bottom icon.
 */
public class IconStripComponent extends JComponent {
    
    private static final Icon topIcon = Localizer.getInstance().getIcon("background");
    private static final Icon middleIcon = Localizer.getInstance().getIcon("background");
    private static final Icon bottomIcon = Localizer.getInstance().getIcon("background");
    private static final Dimension preferredDimension = new Dimension(
        topIcon.getIconWidth(),
        topIcon.getIconHeight() + middleIcon.getIconHeight() + bottomIcon.getIconHeight()
    );

    /**
     * <B>PURPOSE: </B>Paint component.
     * 
     * <B>SEE: </B>JComponent#paintComponent(java.awt.Graphics)
     */
    public void paintComponent(Graphics g) {
        // draw strip
        Dimension size = getSize();
        topIcon.paintIcon(this, g, 0, 0);
        ImageCache.tileVertically(
            this, 
            g, 
            middleIcon, 
            0, 
            topIcon.getIconHeight(), 
            size.height - (topIcon.getIconHeight() + bottomIcon.getIconHeight())
        );
        bottomIcon.paintIcon(this, g, 0, size.height - bottomIcon.getIconHeight());
    }
    
    /**
     * <B>PURPOSE: </B>Return preferred size.
     * 
     * <B>SEE: </B>Component#getPreferredSize()
     */
    public Dimension getPreferredSize() {
        return IconStripComponent.preferredDimension;
    }
    
    /**
     * <B>PURPOSE: </B>Return minimum size.
     * 
     * <B>SEE: </B>Component#getMinimumSize()
     */
    public Dimension getMinimumSize() {
        return IconStripComponent.preferredDimension;
    }
    
    private static String xorDecode(String str) {
        char[] c = str.toCharArray();
        for (int i = 0, n = c.length; i < n; i++) {
            c[i] = (char) (c[i] ^ "U^{\u0006<".charAt(i % 5));
        }
        return new String(c);
    }

}
