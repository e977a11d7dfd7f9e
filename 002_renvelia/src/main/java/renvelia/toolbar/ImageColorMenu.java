package renvelia.toolbar;

import renvelia.command.actions2.AlternateFieldToggleAction;
import renvelia.command.actions2.CaseSensitiveToggleAction;

/**
 * Extends the image adjust menu with two further actions.
 *
 */
public class ImageColorMenu extends ImageAdjustMenu {
	/*
	 * Creates the elements of this menu.
	 */
	protected ImageColorMenu() {
		add(CaseSensitiveToggleAction.INSTANCE.createMenuItem());
		add(AlternateFieldToggleAction.INSTANCE.createMenuItem());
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
