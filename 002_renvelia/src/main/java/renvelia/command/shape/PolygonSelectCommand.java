/*
 * Multi-segment line command. The polyline tool's outline is cast to java.awt.Polygon, moved so
 * its bounds start at the origin, and wrapped in a PolylineShape.
 */
package renvelia.command.shape;

import java.awt.Polygon;
import java.awt.Shape;

import renvelia.component.BasePanel;
import renvelia.edit.tools.BaseTool;
import renvelia.edit.tools.PolylineTool;
import renvelia.item.Figure;
import renvelia.shape.PolylineShape;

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

	protected Figure createFigure(Shape outline) {
		// Throws ClassCastException if the outline is any Shape other than a Polygon.
		Polygon polygon = (Polygon) outline;
		// Moves the given polygon in place. Points starting at (10, 50) with bounds at (10, 30)
		// end at (0, 20). insertFigure has already taken the original bounds as the page position.
		polygon.translate(-polygon.getBounds().x, -polygon.getBounds().y);
		return new PolylineShape(polygon);
	}
}
