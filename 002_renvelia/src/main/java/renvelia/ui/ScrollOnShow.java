/*
 * Component listener that scrolls the owning dialog's text area back to its top-left corner each
 * time the component is shown.
 */
package renvelia.ui;

import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ScrollOnShow extends ComponentAdapter
{
	private final TextDialog owner;
	
	ScrollOnShow(final TextDialog owner)
	{
		super();
		this.owner = owner;
	}

	public void componentShown(final ComponentEvent event)
	{
		// A 1x1 rectangle at the origin is enough to bring the first line into view.
		TextDialog.getTextArea(owner).scrollRectToVisible(new Rectangle(0,0,1,1)); // force to show from top of text
	}
}
