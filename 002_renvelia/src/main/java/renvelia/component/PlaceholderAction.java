/*
 * Action with an empty actionPerformed; firing it has no effect.
 */
package renvelia.component;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PlaceholderAction extends AbstractAction
{

	public void actionPerformed(ActionEvent e)
	{
	} /* actionPerformed */
} /* PlaceholderAction */
