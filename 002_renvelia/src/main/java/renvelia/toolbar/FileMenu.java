package renvelia.toolbar;

import javax.swing.JSeparator;

import renvelia.command.style.FillColorCommand;
import renvelia.command.style.PropertyDialogCommand;

/**
 * Extends the basic menu with property and fill color actions.
 *
 */
public class FileMenu extends BasicMenu
{
	/*
	 * Creates the elements of this menu.
	 */
	protected FileMenu()
	{
		add(new JSeparator());
		add(PropertyDialogCommand.INSTANCE.createMenuItem());
		add(FillColorCommand.instance.createMenuItem());
	}
	
	private static FileMenu instance6 = null;
	
	public static FileMenu getInstance6()
	{
		if (instance6 == null) {
			instance6 = new FileMenu();
		}
		return instance6;
	}
}
