package renvelia.toolbar;

/**
 * Tools menu without additional entries.
 *
 */
public class ExtraMenu extends ToolsMenu
{
	/*
	 * Creates the elements of this menu.
	 */
	protected ExtraMenu()
	{
		super();
	}
	
	private static ExtraMenu instance3 = null;
	
	public static ExtraMenu getInstance3()
	{
		if (instance3 == null) {
			instance3 = new ExtraMenu();
		}
		return instance3;
	}
}
