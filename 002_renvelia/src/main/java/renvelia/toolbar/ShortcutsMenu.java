package renvelia.toolbar;

import renvelia.edit.AlignmentActions;

/**
 * Extends the tools menu with centering actions.
 *
 */
public class ShortcutsMenu extends ToolsMenu
{
	/*
	 * Creates the elements of this menu.
	 */
	protected ShortcutsMenu()
	{
		AlignmentActions alignActions = AlignmentActions.getInstance();
		add(alignActions.getCenterHorizontalAction().createMenuItem());
		add(alignActions.getCenterVerticalAction().createMenuItem());
	}
	
	private static ShortcutsMenu instance5 = null;
	
	public static ShortcutsMenu getInstance5()
	{
		if (instance5 == null) {
			instance5 = new ShortcutsMenu();
		}
		return instance5;
	}
}
