/*
 * Button whose preferred size is its minimum size when that is wider, otherwise the default
 * preferred size; the height comes from whichever one is chosen.
 */
package renvelia.component;

import java.awt.Dimension;

import javax.swing.JButton;

class MinWidthButton extends JButton
{

	MinWidthButton(String text)
	{
		super(text);
	}
	public Dimension getPreferredSize()
	{
		Dimension superResult = super.getPreferredSize();
		Dimension myResult = getMinimumSize();
		if(myResult.width > superResult.width) return myResult;
		else return superResult;
	}
} /* MinWidthButton */
