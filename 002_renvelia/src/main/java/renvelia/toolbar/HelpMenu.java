/*
 * Adds opacity, dialog, clear-selection and two centering items, split by separators, after the
 * entries that ToolsMenu's constructor has already placed, and keeps one lazily built instance.
 */
package renvelia.toolbar;

import javax.swing.JSeparator;

import renvelia.command.action.ClearSelectionAction;
import renvelia.command.style.DialogCommand;
import renvelia.command.style.OpacityCommand;
import renvelia.edit.AlignmentActions;

/**
 * Extends the tools menu with opacity, dialog and centering actions.
 *
 */
public class HelpMenu extends ToolsMenu
{
	/*
	 * Creates the elements of this menu.
	 */
	protected HelpMenu()
	{
		add(OpacityCommand.INSTANCE.createMenu());

		add(new JSeparator());
		add(DialogCommand.instance.createMenuItem());
		add(ClearSelectionAction.clearSelectionAction.createMenuItem());

		add(new JSeparator());
		// One shared AlignmentActions object supplies both centering actions.
		AlignmentActions alignActions = AlignmentActions.getInstance();
		add(alignActions.getCenterHorizontalAction().createMenuItem());
		add(alignActions.getCenterVerticalAction().createMenuItem());
	}
	
	private static HelpMenu instance4 = null;
	
	public static HelpMenu getInstance4()
	{
		// Created on the first call; the static field keeps it for later calls.
		if (instance4 == null) {
			instance4 = new HelpMenu();
		}
		return instance4;
	}
}
