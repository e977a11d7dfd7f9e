/*
 * Polygon drawing command. The polygon tool's outline is cast to java.awt.Polygon, moved so its
 * bounds start at the origin, and wrapped in a PolygonShape.
 */
package renvelia.command.shape;

import java.awt.Polygon;
import java.awt.Shape;

import renvelia.component.BasePanel;
import renvelia.edit.tools.BaseTool;
import renvelia.edit.tools.PolygonDrawTool;
import renvelia.item.Figure;
import renvelia.shape.PolygonShape;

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

	protected Figure createFigure(Shape outline) {
		// Throws ClassCastException if the outline is any Shape other than a Polygon.
		Polygon polygon = (Polygon) outline;
		// Moves the given polygon in place. With bounds at (40, 25), every point shifts by (-40,
		// -25). insertFigure reads the bounds before calling this, so the figure still lands where
		// it was drawn.
		polygon.translate(-polygon.getBounds().x, -polygon.getBounds().y);
		return new PolygonShape(polygon);
	}
}
