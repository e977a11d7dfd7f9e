/*
 * Gives access to a CommandToolBar and a ContextPopupMenu that an implementer provides.
 */
package renvelia.toolbar;

public interface MenuHost
{
	public CommandToolBar getSettings();
	
	public ContextPopupMenu getMenu();
}
