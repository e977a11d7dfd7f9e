package renvelia.toolbar;

import javax.swing.JSeparator;

import renvelia.command.style.FillColorCommand;

/**
 * Extends the basic menu with the fill color action.
 *
 */
public class PrintMenu extends BasicMenu
{
	/*
	 * Creates the elements of this menu.
	 */
	protected PrintMenu()
	{
		add(new JSeparator());
		add(FillColorCommand.instance.createMenuItem());
	}
	
	private static PrintMenu instance7 = null;
	
	public static PrintMenu getInstance7()
	{
		if (instance7 == null) {
			instance7 = new PrintMenu();
		}
		return instance7;
	}
}
