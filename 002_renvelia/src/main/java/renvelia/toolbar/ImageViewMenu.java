package renvelia.toolbar;

import javax.swing.JSeparator;

import renvelia.command.actions2.EditAction;

/**
 * Extends the image menu with the edit action.
 *
 */
public class ImageViewMenu extends ImageMenu {
	/*
	 * Creates the elements of this menu.
	 */
	protected ImageViewMenu() {
		add(new JSeparator());
		add(EditAction.INSTANCE.createMenuItem());
	}
	
	private static ImageViewMenu instance12 = null;
	
	public static ImageViewMenu getInstance12() {
		if (instance12 == null) {
			instance12 = new ImageViewMenu();
		}
		return instance12;
	}
}
