/*
 * Rectangle drawing command. The rectangle tool reports the drawn outline, and the figure becomes
 * a RectShape sized to that outline's bounds. DrawToolCommand.insertFigure places it on the page.
 */
package renvelia.command.shape;

import java.awt.Shape;

import renvelia.component.BasePanel;
import renvelia.edit.tools.BaseTool;
import renvelia.edit.tools.RectangleTool;
import renvelia.item.Figure;
import renvelia.shape.RectShape;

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

	protected Figure createFigure(Shape outline) {
		// Only width and height carry over; a 120 by 80 outline gives a 120 by 80 RectShape,
		// placed at the outline's corner by insertFigure.
		return new RectShape(outline.getBounds2D().getWidth(), outline.getBounds2D().getHeight());
	}
}
