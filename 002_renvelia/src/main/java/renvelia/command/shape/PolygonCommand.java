package renvelia.command.shape;

import renvelia.component.BasePanel;
import renvelia.edit.tools.BaseTool;
import renvelia.edit.tools.PolygonDrawTool;

/**
 * Draws a polygon on the page.
 */
public class PolygonCommand extends DrawToolCommand {

	public static PolygonCommand INSTANCE = new PolygonCommand();

	private PolygonCommand() {
		super("polygon");
	}

	protected BaseTool createTool(BasePanel view) {
		return new PolygonDrawTool(view);
	}
}
