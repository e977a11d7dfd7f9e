/*
 * A border that paints nothing and reports one-pixel insets depending on which edges of a
 * LayeredDock are showing. Every call to getBorderInsets recomputes all four values into one
 * Insets object and returns that same object.
 */
package renvelia.panel;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/*package*/ class VisibilityBorder implements Border
{
	private VisibilityBorder(LayeredDock owner)
	{
		this.owner = owner;
		this.insets = new Insets(0,0,0,0);
	}
	
	
	public void paintBorder(java.awt.Component c,
							Graphics g,
							int x,
							int y,
							int width,
							int height) {}

	public Insets getBorderInsets(Component c)
	{
		// Each edge sets the opposite inset: a visible bottom edge taller than 0 sets top to 1,
		// the top edge sets bottom, left sets right and right sets left.
		if (LayeredDock.bottomEdgeOf(owner).isVisible() && LayeredDock.bottomEdgeOf(owner).getHeight()>0)
			insets.top = 1;
		else 
			insets.top = 0;
		if (LayeredDock.topEdgeOf(owner).isVisible() && LayeredDock.topEdgeOf(owner).getHeight()>0)
			insets.bottom = 1;
		else 
			insets.bottom = 0;
		if (LayeredDock.leftEdgeOf(owner).isVisible() && LayeredDock.leftEdgeOf(owner).getWidth()>0)
			insets.right = 1;
		else 
			insets.right = 0;
		if (LayeredDock.rightEdgeOf(owner).isVisible() && LayeredDock.rightEdgeOf(owner).getWidth()>0)
			insets.left = 1;
		else 
			insets.left = 0;
		return insets;
	}

	/**
	 * It reports itself as not opaque because paintBorder draws nothing, so the inset pixels show
	 * what lies beneath.
	 */
	public boolean isBorderOpaque() { return false; }

	// package-private entry point to the private constructor
	VisibilityBorder(LayeredDock owner, ConstructorTag tag)
	{
		this(owner);
	}

	private final LayeredDock owner;
	/**
	 * This field is package-visible and is the very object getBorderInsets returns, so a caller
	 * holding an earlier result sees it change on the next call.
	 */
	Insets insets;
}
