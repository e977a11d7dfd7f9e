package renvelia.toolbar;

import javax.swing.JSeparator;

import renvelia.component.ActionUpdatingMenu;
import renvelia.command.action.ActivateCommand;
import renvelia.command.action.ExecuteAction;
import renvelia.command.action.ExecuteCommand;
import renvelia.command.action.PasteAction;
import renvelia.command.arrange.BringForwardAction;
import renvelia.command.arrange.BringToFrontAction;
import renvelia.command.arrange.SendBackwardAction;
import renvelia.command.arrange.SendToBackAction;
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
		add(ExecuteCommand.INSTANCE.createMenuItem());
		add(ActivateCommand.INSTANCE.createMenuItem());
		add(PasteAction.pasteAction.createMenuItem());
		add(ExecuteAction.executeAction.createMenuItem());
		
		// Adds the send to back, bring to front actions
		add(new JSeparator());

		ActionUpdatingMenu order = new ActionUpdatingMenu(Localizer.getInstance().getString(xorDecode("")));
		order.add(BringToFrontAction.INSTANCE.createMenuItem());
		order.add(SendToBackAction.INSTANCE.createMenuItem());
		order.add(BringForwardAction.INSTANCE.createMenuItem());
		order.add(SendBackwardAction.INSTANCE.createMenuItem());
		order.setEnabled(true);
		
		add(order);

		// Alignment and distribution menus
		add(AlignmentActions.getInstance().createAlignMenu());
		add(AlignmentActions.getInstance().createDistributeMenu());
	}
	
	private static ToolsMenu instance = null;
	
	public static ToolsMenu getInstance()
	{
		if (instance == null) {
			instance = new ToolsMenu();
		}
		return instance;
	}

    private static String xorDecode(String s) { char[] c=s.toCharArray(); final int l=c.length; for (int j=0; j<l; j++){char k;switch (j%5) {case 0: k= 'G'; break;case 1: k= 'O'; break;case 2: k= 'k'; break;case 3: k= 'r'; break;default: k= 'Z'; }c[j]=(char)(c[j]^k);}return new String(c);}

}
