/*
 * Event carrying a rectangle from a SelectionOverlay source; getSourceItem casts the source back,
 * and getBounds returns the stored rectangle reference itself.
 */
package renvelia.component;

import java.awt.Rectangle;
import java.util.EventObject;

public class BoundsEvent extends EventObject
{

	private Rectangle bounds;

	public BoundsEvent(SelectionOverlay source,Rectangle _bounds)
	{
		super(source);
		bounds = _bounds;
	}

	public SelectionOverlay getSourceItem()
	{
		return(SelectionOverlay)getSource();
	}

	public Rectangle getBounds() {return bounds;}

} /* BoundsEvent */
