package renvelia.command.shape;

import renvelia.component.BasePanel;
import renvelia.edit.tools.BaseTool;
import renvelia.edit.tools.EllipseTool;

/**
 * Draws an ellipse on the page.
 */
public class EllipseCommand extends DrawToolCommand {

	public static EllipseCommand INSTANCE = new EllipseCommand();

	private EllipseCommand() {
		super("ellipse");
	}

	protected BaseTool createTool(BasePanel view) {
		return new EllipseTool(view);
	}
}
