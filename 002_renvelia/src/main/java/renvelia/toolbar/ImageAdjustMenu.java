/*
 * Appends two separator-led groups of three shared items (options, colors, image and properties)
 * after the cut, copy, paste and execute entries that ImageMenu's constructor adds first. It keeps
 * one lazily built instance, and ImageColorMenu, ImageFilterMenu and ImageTransformMenu build on
 * it.
 */
package renvelia.toolbar;

import javax.swing.JSeparator;

import renvelia.command.actions2.BackgroundColorAction;
import renvelia.command.actions2.ForegroundColorAction;
import renvelia.command.actions2.InsertImageAction;
import renvelia.command.actions2.OptionsAction;
import renvelia.command.actions2.PropertiesAction;
import renvelia.command.actions2.ReplaceImageAction;

/**
 * Extends the image menu with color and image actions.
 *
 */
public class ImageAdjustMenu extends ImageMenu {
	/*
	 * Creates the elements of this menu.
	 */
	protected ImageAdjustMenu() {
		add(new JSeparator());
		add(OptionsAction.instance.createMenuItem());
		add(BackgroundColorAction.instance.createMenuItem());
		add(ReplaceImageAction.instance.createMenuItem());
		
		add(new JSeparator());
		add(PropertiesAction.instance.createMenuItem());
		add(ForegroundColorAction.instance.createMenuItem());
		add(InsertImageAction.instance.createMenuItem());
	}
	
	private static ImageAdjustMenu instance8 = null;
	
	public static ImageAdjustMenu getInstance8() {
		// Constructed on the first request only, so its items are created once.
		if (instance8 == null) {
			instance8 = new ImageAdjustMenu();
		}
		return instance8;
	}
}
