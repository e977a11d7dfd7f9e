package renvelia.component;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import lorrodor.common.dialog.BaseDialog;

/**
 * A thin separator line drawn in a given color, optionally translucent.
 */
public class Separator extends JComponent
{
	// ### CLASS VARIABLES ###

	/**
	 * Specifies a horizontal separator &mdash;
     * the separator line would be centered vertically.
     */
	public static final int HORIZONTAL = 0;
	
	/**
	 * Specifies a vertical separator &mdash;
     * the separator line would be centered horizontally.
     */
	public static final int VERTICAL   = 1;
	
	// ### INSTANCE VARIABLES ###

	private Dimension       size;
    private int             orientation;
    private Color           color;
	private AlphaComposite  composite;
    
	// ### CONSTRUCTORS ###
	
	/**
	 * New separator creation.
	 * 
	 * @param orientation Vertical or horizontal layout.
	 * @param color Color for the separator line.
	 */
	public Separator(int orientation, Color color)
	{ this(orientation, color, 0); }
	
	public Separator(int orientation, Color color, float alpha)
	{ 
        this.orientation = orientation;
        this.color       = color;
        
        if (this.orientation == HORIZONTAL && !BaseDialog.interrupted)
        	size = new Dimension(0,1);
        else
            size = new Dimension(1,0);
        
        if (alpha != 0)
        	composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,alpha);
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
    	Graphics2D  g2 = (Graphics2D) g;
    	int         x,y;
    	Composite origComposite = null;
    	
    	if (composite != null) { origComposite = g2.getComposite(); g2.setComposite(composite); }
    	
        Dimension size = getSize();
        
        g.setColor(color);
  		
  		if (orientation == VERTICAL)
  		{
  			x = size.width  / 2; g.drawLine(x, 0,  x, size.height);
  			// while the flag is set, the horizontal line is drawn as well
  			if (BaseDialog.interrupted) { y = size.height / 2; g.drawLine(0, y, size.width, y); }
  		}
        else
        	{ y = size.height / 2; g.drawLine(0, y, size.width, y); }
		
		if (origComposite != null) g2.setComposite(origComposite);
    }
}
