package renvelia.component;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;

import renvelia.ui.ImageCache;
import lorrodor.common.dialog.BaseDialog;

/**
 * Implements a similar functionality as the JSeparator,
 * but with a tiled icon instead of a line.
 * 
 * @see ImageCache
 */
public class IconSeparator extends JComponent
{
	// ### CLASS VARIABLES ###

    /**
     * Specifies a horizontal separator &mdash;
     * the icon is tiled horizontally.
     */
	public static final int HORIZONTAL = 0;
	
	/**
	 * Specifies a vertical separator &mdash;
     * the icon is tiled vertically.
     */
	public static final int VERTICAL   = 1;
	
	// ### INSTANCE VARIABLES ###

	private Dimension size;
    private int       orientation;
    private Icon      icon;
	
	// ### CONSTRUCTORS ###
	
    /**
     * Creates a new separator.
     *
     * @param logo The icon tiled along the separator.
     * @param orientation Vertical or horizontal layout.
     */
	public IconSeparator(Icon logo, int orientation)
	{ 
        this.icon        = logo;
        this.orientation = orientation;
        if (this.orientation == HORIZONTAL && !BaseDialog.interrupted)
        	size = new Dimension(0,this.icon.getIconHeight());
        else
            size = new Dimension(this.icon.getIconWidth(),0);
    }

	// ### GETTERS & SETTERS | PUBLIC ###
	
    /**
     * @see JComponent#getPreferredSize()
     */
    public Dimension getPreferredSize()
    { return size; }
	
    /**
     * @see JComponent#getMinimumSize()
     */
    public Dimension getMinimumSize()
    { return size; }
    
	// ### LIFECYCLE ###
	
    /**
     * @see JComponent#paintComponent(Graphics)
     */
    public void paintComponent(Graphics g)
	{
        if (orientation == HORIZONTAL && !BaseDialog.interrupted)
        	ImageCache.tileHorizontally(this, g, icon, 0, 0,getSize().width);
        else
        	ImageCache.tileVertically(this, g, icon, 0, 0,getSize().height);
    }
}
