package renvelia.edit.tools;

import java.awt.Shape;
import java.util.EventObject;

/**
 An event that carries a shape.
 */

public class ShapeEvent extends EventObject
{ 	public ShapeEvent(Object source, Shape s)
	{ 	super(source);
		shape = s;
	}
	private Shape shape;
	public Shape getShape() { return shape; }
}
