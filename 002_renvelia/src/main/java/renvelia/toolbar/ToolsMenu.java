/*
 * Builds a popup menu of clipboard and execute items, an ordering submenu, and alignment and
 * distribution menus, and keeps one lazily built instance. HelpMenu, ShortcutsMenu, ViewMenu and
 * ExtraMenu start from these entries, since their constructors run this one first.
 */
package renvelia.toolbar;

import javax.swing.JSeparator;

import renvelia.component.ActionUpdatingMenu;
import renvelia.command.action.CopyCommand;
import renvelia.command.action.ExecuteAction;
import renvelia.command.action.CutCommand;
import renvelia.command.action.PasteAction;
import renvelia.command.arrange.MoveNextAction;
import renvelia.command.arrange.MoveToEndAction;
import renvelia.command.arrange.MovePreviousAction;
import renvelia.command.arrange.MoveToFrontAction;
import renvelia.edit.AlignmentActions;
import lorrodor.common.i18n.Localizer;

/**
 * Popup menu with the common commands, an ordering submenu
 * and the alignment and distribution menus.
 *
 */
public class ToolsMenu extends ContextPopupMenu
{
	/*
	 * Creates the elements of this menu.
	 */
	protected ToolsMenu()
	{
		add(CutCommand.INSTANCE.createMenuItem());
		add(CopyCommand.INSTANCE.createMenuItem());
		add(PasteAction.pasteAction.createMenuItem());
		add(ExecuteAction.executeAction.createMenuItem());
		
		// Adds the send to back, bring to front actions
		add(new JSeparator());

		// The submenu title is looked up through Localizer by resource key, so it follows the
		// active locale.
		ActionUpdatingMenu order = new ActionUpdatingMenu(Localizer.getInstance().getString("arrange.menu"));
		order.add(MoveToEndAction.INSTANCE.createMenuItem());
		order.add(MoveToFrontAction.INSTANCE.createMenuItem());
		order.add(MoveNextAction.INSTANCE.createMenuItem());
		order.add(MovePreviousAction.INSTANCE.createMenuItem());
		order.setEnabled(true);
		
		add(order);

		// Alignment and distribution menus
		add(AlignmentActions.getInstance().createAlignMenu());
		// This constructor runs for ToolsMenu and for each subclass instance, so createAlignMenu
		// and createDistributeMenu are called once per such menu.
		add(AlignmentActions.getInstance().createDistributeMenu());
	}
	
	private static ToolsMenu instance = null;
	
	public static ToolsMenu getInstance()
	{
		// Only ToolsMenu itself is cached here; subclasses keep separate static fields, so each
		// has its own instance.
		if (instance == null) {
			instance = new ToolsMenu();
		}
		return instance;
	}

    private static String xorDecode(String s) { char[] c=s.toCharArray(); final int l=c.length; for (int j=0; j<l; j++){char k;switch (j%5) {case 0: k= 'G'; break;case 1: k= 'O'; break;case 2: k= 'k'; break;case 3: k= 'r'; break;default: k= 'Z'; }c[j]=(char)(c[j]^k);}return new String(c);}

}
