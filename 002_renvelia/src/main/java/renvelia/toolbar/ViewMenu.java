package renvelia.toolbar;

import javax.swing.JSeparator;

import renvelia.component.ActionUpdatingMenu;
import renvelia.command.action.ClearSelectionAction;
import renvelia.command.shape.EllipseCommand;
import renvelia.command.shape.PolygonCommand;
import renvelia.command.shape.PolygonSelectCommand;
import renvelia.command.shape.RectangleCommand;
import renvelia.command.style.BorderColorCommand;
import renvelia.command.style.DialogCommand;
import renvelia.command.style.FillColorCommand;
import renvelia.command.style.LineWidthCommand;
import renvelia.command.style.OpacityCommand;
import renvelia.edit.AlignmentActions;
import lorrodor.common.i18n.Localizer;

/**
 * Extends the tools menu with shape and style actions.
 *
 */
public class ViewMenu extends ToolsMenu
{
	/*
	 * Creates the elements of this menu.
	 */
	protected ViewMenu()
	{
		ActionUpdatingMenu create = new ActionUpdatingMenu(Localizer.getInstance().getString("draw.menu"));
		create.add(EllipseCommand.INSTANCE.createMenuItem());
		create.add(RectangleCommand.INSTANCE.createMenuItem());
		create.add(PolygonCommand.INSTANCE.createMenuItem());
		create.add(PolygonSelectCommand.INSTANCE.createMenuItem());
		add(create);

		add(new JSeparator());
		add(FillColorCommand.instance.createMenuItem());
		add(OpacityCommand.INSTANCE.createMenu());

		add(new JSeparator());
		add(BorderColorCommand.instance.createMenuItem());
		add(LineWidthCommand.INSTANCE.createMenu());

		add(new JSeparator());
		add(DialogCommand.instance.createMenuItem());
		add(ClearSelectionAction.clearSelectionAction.createMenuItem());
		
		add(new JSeparator());
		AlignmentActions alignActions = AlignmentActions.getInstance();
		add(alignActions.getCenterHorizontalAction().createMenuItem());
		add(alignActions.getCenterVerticalAction().createMenuItem());
	}
	
	private static ViewMenu instance2 = null;
	
	public static ViewMenu getInstance2()
	{
		if (instance2 == null) {
			instance2 = new ViewMenu();
		}
		return instance2;
	}

    private static String xorDecode2(String s) { char[] c=s.toCharArray(); final int l=c.length; for (int j=0; j<l; j++){char k;switch (j%5) {case 0: k= '\u0004'; break;case 1: k= 'K'; break;case 2: k= 'K'; break;case 3: k= 'u'; break;default: k= '6'; }c[j]=(char)(c[j]^k);}return new String(c);}

}
