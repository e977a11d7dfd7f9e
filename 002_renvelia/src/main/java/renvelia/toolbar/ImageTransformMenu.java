package renvelia.toolbar;

import javax.swing.JSeparator;

import renvelia.command.actions2.ApplyAction;
import renvelia.command.actions2.CycleStateAction;
import renvelia.command.actions2.RefreshAction;

/**
 * Extends the image adjust menu with state, apply and refresh actions.
 *
 */
public class ImageTransformMenu extends ImageAdjustMenu {
	/*
	 * Creates the elements of this menu.
	 */
	protected ImageTransformMenu() {
		add(new JSeparator());
		add(CycleStateAction.INSTANCE.createMenuItem());
		add(ApplyAction.INSTANCE.createMenuItem());
		add(RefreshAction.INSTANCE.createMenuItem());
	}
	
	private static ImageTransformMenu instance10 = null;
	
	public static ImageTransformMenu getInstance10() {
		if (instance10 == null) {
			instance10 = new ImageTransformMenu();
		}
		return instance10;
	}
}
