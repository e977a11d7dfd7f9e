package renvelia.command.shape;

import renvelia.component.BasePanel;
import renvelia.edit.tools.BaseTool;
import renvelia.edit.tools.RectangleTool;

/**
 * Draws a rectangle on the page.
 */
public class RectangleCommand extends DrawToolCommand {

	public static RectangleCommand INSTANCE = new RectangleCommand();

	private RectangleCommand() {
		super("rectangle");
	}

	protected BaseTool createTool(BasePanel view) {
		return new RectangleTool(view);
	}
}
