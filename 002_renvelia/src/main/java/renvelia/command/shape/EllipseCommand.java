/*
 * Ellipse drawing command. The ellipse tool reports the drawn outline, and the figure becomes an
 * EllipseShape sized to that outline's bounds. DrawToolCommand.insertFigure places it on the page.
 */
package renvelia.command.shape;

import java.awt.Shape;

import renvelia.component.BasePanel;
import renvelia.edit.tools.BaseTool;
import renvelia.edit.tools.EllipseTool;
import renvelia.item.Figure;
import renvelia.shape.EllipseShape;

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

	protected Figure createFigure(Shape outline) {
		// Only the size comes from the outline; the node's position on the page comes from the
		// outline's corner, in insertFigure.
		return new EllipseShape(outline.getBounds2D().getWidth(), outline.getBounds2D().getHeight());
	}
}
