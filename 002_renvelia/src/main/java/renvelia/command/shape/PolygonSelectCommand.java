package renvelia.command.shape;

import renvelia.component.BasePanel;
import renvelia.edit.tools.BaseTool;
import renvelia.edit.tools.PolylineTool;

/**
 * Draws a line of several segments on the page.
 */
public class PolygonSelectCommand extends DrawToolCommand {

	public static PolygonSelectCommand INSTANCE = new PolygonSelectCommand();

	private PolygonSelectCommand() {
		super("polyline");
	}

	protected BaseTool createTool(BasePanel view) {
		return new PolylineTool(view);
	}
}
