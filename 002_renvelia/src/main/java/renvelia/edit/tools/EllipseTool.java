/*
 * Draws an ellipse by reusing all of RectangleTool's press, drag, Shift and Space handling, and
 * overrides only the factory that builds the figure the drag shapes.
 */
package renvelia.edit.tools;

import java.awt.BasicStroke;
import java.awt.Color;

import renvelia.component.BasePanel;
import renvelia.item.Figure;
import renvelia.item.ValueItem;
import renvelia.shape.EllipseShape;

public class EllipseTool extends RectangleTool {

    public EllipseTool(BasePanel _editor) {
        super(_editor);
    }

    /**
     * Uses the same settings as RectangleTool.createFigure and differs only in the shape type, so
     * a style change has to be made in both methods.
     */
    protected Figure createFigure() {
        EllipseShape s = new EllipseShape();
        s.setResizable(false);
		s.setDraggable(true);
		s.setRotatable(true);
		s.setEnabled(true);

		s.setDecoration((ValueItem)null);
		s.setOpacity(1.0f);

		s.setFillColor((Color)null);
		s.setLineColor((Color)null);
		s.setBorderColor(Color.black);
		s.setStroke(
		    new BasicStroke(1.0f,
				    BasicStroke.CAP_SQUARE,
				    BasicStroke.JOIN_MITER,
				    3.0f,
				    new float[] {3.0f},
				    0.0f));
		return s;
    }
    
}
