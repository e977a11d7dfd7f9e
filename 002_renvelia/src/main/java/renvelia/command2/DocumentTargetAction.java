/*
 * Menu action that tells the style editor's settings to learn the stored target word, with the
 * inherited name as its replacement, and then refreshes the settings view; target stays null until
 * setTarget is called.
 */
package renvelia.command2;

import java.awt.event.ActionEvent;

import renvelia.edit.StyleEditor;

public class DocumentTargetAction extends NamedDocumentAction
{
	protected String target;


	public DocumentTargetAction(String name)
	{
		super(name);
	}


	public DocumentTargetAction()
	{
		super();
	}


	public void setTarget(String newTarget)
	{
		target = newTarget;
	}


	public void actionPerformed(ActionEvent e)
	{
		StyleEditor.getInstance().getSettings().learnWordWithReplacement(target, name);
		StyleEditor.getInstance().getSettings().refreshView();
	}

}
