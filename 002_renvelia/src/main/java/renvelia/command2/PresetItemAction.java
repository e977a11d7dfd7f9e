package renvelia.command2;

import java.awt.event.ActionEvent;

import renvelia.command.UndoableAction;
import renvelia.edit.StyleEditor;

/**
 * A suggestion that replaces the target word wherever it appears, and is learnt as its replacement.
 */
public class PresetItemAction extends UndoableAction
{
	private final String replacement;
	private String target = null;

	public PresetItemAction(String replacement)
	{
		super(null, null);
		this.replacement = replacement;
		setName(replacement);
	}

	public void setTarget(String newTarget)
	{
		target = newTarget;
	}

	public void actionPerformed(ActionEvent e)
	{
		StyleEditor.getInstance().getSettings().learnWordWithReplacement(target, replacement);
	}
}
