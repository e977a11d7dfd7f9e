/*
 * Builds a fixed context menu for editing, page navigation, zoom, marking, selection and a flag
 * toggle. Its constructor is private, so it cannot be subclassed from outside, and getInstance is
 * the only way to obtain it.
 */
package renvelia.toolbar;

import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import renvelia.command.action2.DeselectAllAction;
import renvelia.command.action2.EditAction;
import renvelia.command.action2.MarkAction;
import renvelia.command.action2.NextPageAction;
import renvelia.command.action2.PreviousPageAction;
import renvelia.command.action2.SelectAllAction;
import renvelia.command.action2.ToggleFlagAction;
import renvelia.command.action2.UnmarkAction;
import renvelia.command.menu.ZoomMenuCommand;

/**
 * Context menu with page navigation, marking and selection actions.
 *
 */
public class MainMenu extends ContextPopupMenu
{
	/*
	 * Creates the elements of this menu.
	 */
	private MainMenu()
	{
		add(EditAction.INSTANCE.createMenuItem());
		add(NextPageAction.INSTANCE.createMenuItem());
		add(PreviousPageAction.INSTANCE.createMenuItem());
		
		add(new JSeparator());
		add(ZoomMenuCommand.INSTANCE.createMenuItem());
		
		add(new JSeparator());
		// Grouping the unmark and mark items keeps at most one of them selected at a time.
		ButtonGroup buttonGroup = new ButtonGroup();

		JMenuItem item = UnmarkAction.INSTANCE.createMenuItem();
		buttonGroup.add(item);
		add(item);

		item = MarkAction.INSTANCE.createMenuItem();
		buttonGroup.add(item);
		add(item);
		
		add(new JSeparator());
		add(DeselectAllAction.INSTANCE.createMenuItem());
		add(SelectAllAction.INSTANCE.createMenuItem());
		
		add(new JSeparator());
		add(ToggleFlagAction.INSTANCE.createMenuItem());
	}

	private static MainMenu instance = null;

	public static MainMenu getInstance()
	{
		// Lazily created once and then reused by every caller.
		if (instance == null) {
			instance = new MainMenu();
		}
		return instance;
	}
}
