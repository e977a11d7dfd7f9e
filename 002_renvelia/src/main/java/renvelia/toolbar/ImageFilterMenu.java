package renvelia.toolbar;

import javax.swing.JSeparator;

import renvelia.command.actions2.PropertiesAction2;

/**
 * Extends the image adjust menu with one further action.
 *
 */
public class ImageFilterMenu extends ImageAdjustMenu {
	/*
	 * Creates the elements of this menu.
	 */
	protected ImageFilterMenu() {
		add(new JSeparator());
		add(PropertiesAction2.INSTANCE.createMenuItem());
	}
	
	private static ImageFilterMenu instance9 = null;
	
	public static ImageFilterMenu getInstance9()
	{
		if (instance9 == null) {
			instance9 = new ImageFilterMenu();
		}
		return instance9;
	}
}
