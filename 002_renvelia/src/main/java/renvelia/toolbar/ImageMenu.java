package renvelia.toolbar;

import renvelia.command.action.CopyCommand;
import renvelia.command.action.ExecuteAction;
import renvelia.command.action.CutCommand;
import renvelia.command.action.PasteAction;

/**
 * Popup menu with the common commands, base of the image menus.
 *
 */
public class ImageMenu extends ContextPopupMenu
{
	/*
	 * Creates the elements of this menu.
	 */
	protected ImageMenu() {
		add(CutCommand.INSTANCE.createMenuItem());
		add(CopyCommand.INSTANCE.createMenuItem());
		add(PasteAction.pasteAction.createMenuItem());
		add(ExecuteAction.executeAction.createMenuItem());
	}
	
	private static ImageMenu instance = null;
	
	public static ImageMenu getInstance() {
		if (instance == null) {
			instance = new ImageMenu();
		}
		return instance;
	}
}
