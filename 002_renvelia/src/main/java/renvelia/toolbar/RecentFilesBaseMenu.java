/*
 * Builds a context menu whose first entry, the display-mode item, is shown in bold, followed by
 * clipboard, execute and duplicate items. File, export, page-color and image items are added only
 * when Config reports an edition other than 3, and XML export also requires Config.isLimited() to
 * be false. The layout is fixed when the single lazily created instance is constructed, so later
 * Config changes do not alter it.
 */
package renvelia.toolbar;

import java.awt.Font;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import renvelia.activation.Config;
import renvelia.command.InsertImageCommand;
import renvelia.command.PageColorAction;
import renvelia.command.action.CopyCommand;
import renvelia.command.action.DuplicateCommand;
import renvelia.command.action.ExecuteAction;
import renvelia.command.action.CutCommand;
import renvelia.command.action.PasteAction;
import renvelia.command.file.ExportXmlCommand;
import renvelia.command.file.RefreshCommand;
import renvelia.command.file.ReloadCommand;
import renvelia.command.file.SaveAsCommand;
import renvelia.command.menu.DisplayModeCommand;

/**
 * Basic context menu with common actions.
 *
 */
public class RecentFilesBaseMenu extends ContextPopupMenu
{
	/*
	 * Creates the elements of this menu.
	 */
	protected RecentFilesBaseMenu()
	{
		JMenuItem editMode = DisplayModeCommand.INSTANCE.createMenuItem();
		// deriveFont keeps the item's current font family and size and only switches the style to
		// bold.
		editMode.setFont(editMode.getFont().deriveFont(Font.BOLD));
		add(editMode);

		add(new JSeparator());
		add(CutCommand.INSTANCE.createMenuItem());
		add(CopyCommand.INSTANCE.createMenuItem());
		add(PasteAction.pasteAction.createMenuItem());
		add(ExecuteAction.executeAction.createMenuItem());

		add(new JSeparator());
		add(DuplicateCommand.INSTANCE.createMenuItem());

		// Edition 3 gets a shorter menu that ends at the duplicate item.
		if (Config.getEdition() != 3)
		{
			add(new JSeparator());
			add(ReloadCommand.instance.createMenuItem());
			add(RefreshCommand.instance.createMenuItem());
			add(SaveAsCommand.instance.createMenuItem());
			
			if (!Config.isLimited()) {
				add(ExportXmlCommand.instance.createMenuItem());
			}

			add(new JSeparator());
			add(PageColorAction.instance.createMenuItem());
			add(InsertImageCommand.INSTANCE.createMenuItem());
		}
	}
	
	private static RecentFilesBaseMenu instance = null;
	
	public static RecentFilesBaseMenu getInstance()
	{
		if (instance == null) {
			instance = new RecentFilesBaseMenu();
		}
		return instance;
	}
}
