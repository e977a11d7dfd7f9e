/*
 * Builds a popup menu holding four shared command items and hands out one lazily created instance;
 * FileMenu and PrintMenu inherit these items as their first entries.
 */
package renvelia.toolbar;

import renvelia.command.action.CopyCommand;
import renvelia.command.action.ExecuteAction;
import renvelia.command.action.CutCommand;
import renvelia.command.action.PasteAction;

/**
 * Popup menu with the common commands.
 */
public class BasicMenu extends ContextPopupMenu
{
	/*
	 * Creates the elements of this menu.
	 */
	protected BasicMenu()
	{
		add(CutCommand.INSTANCE.createMenuItem());
		add(CopyCommand.INSTANCE.createMenuItem());
		add(PasteAction.pasteAction.createMenuItem());
		add(ExecuteAction.executeAction.createMenuItem());
	}
	
	private static BasicMenu instance = null;
	
	public static BasicMenu getInstance()
	{
		// This branch runs on the first call only; later calls return the same menu.
		if (instance == null) {
			instance = new BasicMenu();
		}
		return instance;
	}
}
