package renvelia.command.shape;

import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.BasePanel;
import renvelia.component.DocumentView;
import renvelia.edit.tools.BaseTool;
import renvelia.edit.tools.EditListener;
import renvelia.edit.tools.GestureTool;
import renvelia.edit.tools.ShapeEvent;
import renvelia.edit.tools.ShapeTool;
import renvelia.edit.tools.ToolManager;
import renvelia.item.Figure;
import renvelia.node.ComponentNode;

/**
 * Makes a drawing tool the active tool of the document view and puts the drawn figure on the page.
 */
public abstract class DrawToolCommand extends UndoableAction {

	protected DrawToolCommand(String name) {
		super(name);
		setIconKey("");
	}

	protected abstract BaseTool createTool(BasePanel view);

	public boolean isAvailable() {
		return QMainApp.getMainWindow() != null && QMainApp.getMainWindow().getCurrentPanel() instanceof DocumentView;
	}

	public void actionPerformed(ActionEvent e) {
		if (!isEnabled()) {
			return;
		}
		activate();
	}

	public void activate() {
		BaseTool tool = createTool(QMainApp.getMainWindow().getDocumentView());
		if (tool instanceof GestureTool) {
			((GestureTool) tool).addListener(new EditListener() {
				public void onChange(ShapeEvent event) {
					insertFigure(event.getShape());
				}
			});
		}
		// drawn once, as the text box command's tool; the view then returns to its own tool
		ToolManager.getInstance().popTool();
		ToolManager.getInstance().pushTool(tool);
	}

	/** The figure for the drawn outline, its bounds moved to the origin. */
	protected abstract Figure createFigure(Shape outline);

	// puts the drawn figure on the page, as the text box command puts its box
	void insertFigure(Shape outline) {
		Rectangle2D bounds = outline.getBounds2D();
		ComponentNode node = new ComponentNode(createFigure(outline));
		node.setSize(bounds.getWidth(), bounds.getHeight());
		new ShapeTool(QMainApp.getMainWindow().getDocumentView(), node).applyPoint(new Point2D.Double(bounds.getX(), bounds.getY()));
	}
}
