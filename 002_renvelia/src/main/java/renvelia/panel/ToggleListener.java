/*
 * Turns an action into a property-change notification on its owning CollapsiblePanel. The
 * notification reports the expanded state going from its current value to the opposite one.
 */
package renvelia.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*package*/ class ToggleListener implements ActionListener
{
	ToggleListener(CollapsiblePanel owner)
	{
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e)
	{
		boolean isExpanded = owner.isExpanded();
		// Only the event is fired, and this listener does not change the expanded state itself.
		// The old and new values always differ here, so the change is never suppressed as a no-op.
		owner.firePropertyChange(mapChars(""), isExpanded, !isExpanded);
	}

	private final CollapsiblePanel owner;
	
	private static String mapChars(String s)
	{ char[] arr = s.toCharArray();
		int i = 0, ln = arr.length;
		for(;i<ln;i++)
			switch(i%5)
			{ case 0: arr[i] = (char)(arr[i]^104);break; // h
				case 1: arr[i] = (char)(arr[i]^ 46);break; // .
				case 2: arr[i] = (char)(arr[i]^118);break; // v
				case 3: arr[i] = (char)(arr[i]^ 44);break; // ,
				default: arr[i] = (char)(arr[i]^ 5);
			}
		return(new String(arr));
	}
}
