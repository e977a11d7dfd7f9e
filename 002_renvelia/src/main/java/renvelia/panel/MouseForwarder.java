/*
 * Relays mouse and mouse-motion events from any component to the listeners already registered on a
 * fixed target component. retarget rebuilds each event with the target as its source and the point
 * converted into the target's coordinates. dispatchButton or dispatchMotion then calls the
 * listener method that matches the event ID. Events whose ID matches no case are dropped.
 */
package renvelia.panel;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

public class MouseForwarder implements MouseListener, MouseMotionListener 
{


	public MouseForwarder(Component component)
	{
		this.target = component;
	}

	public void mouseClicked(MouseEvent e)
	{
		dispatchButton(e);
	}

	public void mousePressed(MouseEvent e)
	{
		dispatchButton(e);
	}

	public void mouseReleased(MouseEvent e)
	{
		dispatchButton(e);
	}

	public void mouseEntered(MouseEvent e)
	{
		dispatchButton(e);
	}

	public void mouseExited(MouseEvent e)
	{
		dispatchButton(e);
	}

	public void mouseDragged(MouseEvent e)
	{
		dispatchMotion(e);
	}

	public void mouseMoved(MouseEvent e)
	{
		dispatchMotion(e);
	}
	
	protected MouseEvent retarget(MouseEvent e)
	{
		Component source = (Component)e.getSource();
		// The point is converted from source to target coordinates. For example, a press at
		// (10,10) in a child placed at (20,30) inside the target becomes (30,40).
		Point p = SwingUtilities.convertPoint(source, e.getPoint(), target);
		// The rebuilt event keeps the original ID, timestamp, modifiers, click count and popup
		// flag, so the target's listeners see the same gesture.
		return new MouseEvent(target, e.getID(), e.getWhen(), e.getModifiers(), p.x, p.y, e.getClickCount(), e.isPopupTrigger());
	}

	protected void dispatchButton(MouseEvent e)
	{
		MouseEvent event = retarget(e);
		// The listener array is fetched on every dispatch, so listeners added to or removed from
		// the target later are taken into account.
		MouseListener[] list = target.getMouseListeners();
		for(int i=0; i<list.length; i++)
			switch(e.getID())
			{
				case MouseEvent.MOUSE_PRESSED:
					list[i].mousePressed(event);
					break;
				
				case MouseEvent.MOUSE_RELEASED:
					list[i].mouseReleased(event);
					break;
				
				case MouseEvent.MOUSE_EXITED:
					list[i].mouseExited(event);
					break;
					
				case MouseEvent.MOUSE_ENTERED:
					list[i].mouseEntered(event);
					break;

				case MouseEvent.MOUSE_CLICKED:
					list[i].mouseClicked(event);
					break;
					
				default:
					break;
			}   
	}

	protected void dispatchMotion(MouseEvent e)
	{
		MouseEvent event = retarget(e);
		// Only motion listeners receive moved and dragged events; button listeners on the target
		// never see them.
		MouseMotionListener[] list = target.getMouseMotionListeners();
		for(int i=0; i<list.length; i++)
			switch(e.getID())
			{
				case MouseEvent.MOUSE_MOVED:
					list[i].mouseMoved(event);
					break;
				
				case MouseEvent.MOUSE_DRAGGED:
					list[i].mouseDragged(event);
					break;
					
				default:
					break;
			}        
	}


	private Component target;
}
