/*
 * Named action whose actionPerformed does nothing; it keeps the given name in a field and passes
 * it to setName.
 */
package renvelia.command2;

import java.awt.event.ActionEvent;

import renvelia.command.UndoableAction;

public class PlaceholderAction extends UndoableAction
{
	String name = null;


	public PlaceholderAction(String name)
	{
		super(null, null);
		this.name = name;

		setName(name);
	}


	public PlaceholderAction()
	{
		super(null, null);
	}


	public void actionPerformed(ActionEvent e)
	{
	}

}
