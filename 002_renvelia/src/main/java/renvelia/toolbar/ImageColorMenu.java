package renvelia.toolbar;

import renvelia.command.actions2.ColorLevelAction;
import renvelia.command.actions2.ColorModeAction;

/**
 * Extends the image adjust menu with two further actions.
 *
 */
public class ImageColorMenu extends ImageAdjustMenu {
	/*
	 * Creates the elements of this menu.
	 */
	protected ImageColorMenu() {
		add(ColorModeAction.INSTANCE.createMenuItem());
		add(ColorLevelAction.INSTANCE.createMenuItem());
	}
	
	private static ImageColorMenu instance11 = null;
	
	public static ImageColorMenu getInstance11()
	{
		if (instance11 == null) {
			instance11 = new ImageColorMenu();
		}
		return instance11;
	}
}
