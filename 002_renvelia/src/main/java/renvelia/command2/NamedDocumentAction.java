/*
 * Action that replaces the current selection in the style editor's settings with its name. The
 * no-argument constructor leaves name null, and DocumentTargetAction reads the same field.
 */
package renvelia.command2;

import java.awt.event.ActionEvent;

import renvelia.command.UndoableAction;
import renvelia.edit.StyleEditor;

public class NamedDocumentAction extends UndoableAction
{
	String name = null;


	public NamedDocumentAction(String name)
	{
		super(null, null);
		this.name = name;

		setName(name);
	}


	public NamedDocumentAction()
	{
		super(null, null);
	}


	public void actionPerformed(ActionEvent e)
	{
		StyleEditor.getInstance().getSettings().replaceSelection(name);
	}

}
