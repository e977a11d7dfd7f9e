package renvelia.ui2;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import renvelia.component.icon.HtmlPane;

/**
 * <B>PURPOSE: </B>The HTML text of the home panel's notice: drawn anti-aliased like the
 * panel's labels, and a control-click on it opens the about dialog as on the header.
 */
class HomeTextField extends HtmlPane {

    HomeTextField(HomePanel owner) {
        super();
        addMouseListener(new CtrlClickListener(owner));
    }

    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        Object oldHint = g2.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        super.paint(g);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, oldHint);
    }
}
