/*
 * Draws a separator as an icon loaded through Localizer and pins its preferred, minimum and
 * maximum sizes to one fixed Dimension per orientation, so layouts can neither grow nor shrink it.
 * Vertical separators are 8 pixels wide and as tall as the icon; horizontal ones are as wide as
 * the icon and 8 pixels tall.
 */
package renvelia.toolbar;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JSeparator;

import lorrodor.common.i18n.Localizer;

/**
 * Replacement for JSeparator with fixed size.
 *
 */
class IconSeparator extends JSeparator
{
	private static final Icon verticalIcon = Localizer.getInstance().getIcon("background");

	private static final Icon horizontalIcon = Localizer.getInstance().getIcon("background");

	/**
	 * These sizes read the icons, so they must stay declared after the icon fields, because static
	 * initializers run in textual order.
	 */
	private static final Dimension verticalSize = new Dimension(8, verticalIcon.getIconHeight());

	private static final Dimension horizontalSize = new Dimension(horizontalIcon.getIconWidth(), 8);

    public IconSeparator(int orientation)
    {
        super(orientation);
    }

    /*
     * Paints the icon that matches the orientation.
     */
    public void paintComponent(Graphics g)
    {
    	// A vertical separator draws its icon 4 pixels in from the left, and it also draws the
    	// horizontal icon when CommandToolBar.flowFlag is not zero.
    	if (getOrientation() == VERTICAL) {
    		verticalIcon.paintIcon(this, g, 4, 0);
    		if (CommandToolBar.flowFlag == 0) {
				return;
			}
		}
    	horizontalIcon.paintIcon(this, g, 0, 4);
    }

	/*
	 * Overrides to return fixed preferred size.
	 */
	public Dimension getPreferredSize()
	{
    	if (getOrientation() == VERTICAL) {
    		return verticalSize;
    	}
    	return horizontalSize;
	}

	/*
	 * Overrides to return fixed minimum size.
	 */
	public Dimension getMinimumSize()
	{
    	if (getOrientation() == VERTICAL) {
    		return verticalSize;
    	}
    	return horizontalSize;
	}

	/*
	 * Overrides to return fixed maximum size.
	 */
	public Dimension getMaximumSize()
	{
    	if (getOrientation() == VERTICAL) {
    		return verticalSize;
    	}
    	return horizontalSize;
	}

    private static String xorDecode(String s) { char[] c=s.toCharArray(); final int l=c.length; for (int j=0; j<l; j++){char k;switch (j%5) {case 0: k= 'e'; break;case 1: k= '8'; break;case 2: k= '\u001C'; break;case 3: k= '3'; break;default: k= '\"'; }c[j]=(char)(c[j]^k);}return new String(c);}

}
