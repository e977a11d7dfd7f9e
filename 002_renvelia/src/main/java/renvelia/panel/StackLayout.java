/*
 * Places a container's children either one below another (VERTICAL) or all at the same bounds (any
 * other orientation value). Preferred size starts from a zero base and looks only at visible
 * children, while the layout pass places every child, visible or not. No per-component bookkeeping
 * is kept, because children are read from the parent on each call.
 */
package renvelia.panel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 A layout that either stacks its child components one below the other
 (vertical) or places them all on top of each other, filling the container.
 */

/*package*/ class StackLayout implements LayoutManager
{
	public StackLayout(int orientation)
	{ 	this.orientation = orientation;
		this.baseSize = new Dimension(0, 0);
	}

	public void addLayoutComponent(String name, Component component) {}
	public void removeLayoutComponent(Component component) {}

	public Dimension minimumLayoutSize(Container parent) { return baseSize; }

	public Dimension preferredLayoutSize(Container parent)
	{
		if (parent.getComponentCount()==0) return baseSize;
		// baseSize is copied so the shared zero Dimension, which minimumLayoutSize and the empty
		// case return, is never changed.
		Dimension dim = new Dimension(baseSize);
		if (orientation == VERTICAL)
		{
			for(int i=0; i<parent.getComponentCount(); i++)
			{
				Component c = parent.getComponent(i);
				if(c.isVisible())
				{
					// In vertical mode only the widest visible child's width is taken and the
					// height stays 0; insets are not added.
					dim.width = Math.max(dim.width, c.getPreferredSize().width);
				}
			}
			return dim;
		}
		for(int i=0; i<parent.getComponentCount(); i++)
		{
			Component c = parent.getComponent(i);
			if(c.isVisible())
			{
				// Otherwise only the tallest visible child's height is taken and the width stays
				// 0.
				dim.height = Math.max(dim.height, c.getPreferredSize().height);
			}
		}
		return dim;
	}

	public void layoutContainer(Container parent)
	{
		Dimension size = parent.getSize();
		Insets insets = parent.getInsets();
		if (orientation == VERTICAL)
		{
			int y = insets.top;
			for(int i=0; i<parent.getComponentCount(); i++)
			{
				Component c = parent.getComponent(i);
				Dimension pref = c.getPreferredSize();
				// Each child spans the width between the left and right insets and keeps its
				// preferred height. y advances by that height, so preferred heights 20 and 30 with
				// a top inset of 2 put the children at y = 2 and y = 22.
				c.setBounds(insets.left,
							y,
							size.width-insets.left-insets.right,
							pref.height);
				y += pref.height;
			}
		}
		else
		{
			for(int i=0; i<parent.getComponentCount(); i++)
			{
				Component c = parent.getComponent(i);
				// In overlapping mode each child starts at x 0 and takes the full container width,
				// and its height lies between the top and bottom insets, so the children overlap
				// exactly.
				c.setBounds(0,
							insets.top,
							size.width,
							size.height - insets.top - insets.bottom);
			}
		}
	}

	private static final int HORIZONTAL = 0;
	/**
	 * Only VERTICAL is tested; every other value gives the overlapping layout.
	 */
	private static final int VERTICAL = 1;
	private Dimension baseSize;
	private int orientation;
}
