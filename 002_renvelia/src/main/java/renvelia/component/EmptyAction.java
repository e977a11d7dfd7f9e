/*
 * Action whose actionPerformed does nothing, for places that need an Action without behavior.
 */
package renvelia.component;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EmptyAction extends AbstractAction
{

	public void actionPerformed(ActionEvent e)
	{
		// nothing
	}
} /* EmptyAction */
