/*
 * Records an undoable drag of a line. The line's start and end before the edit are read from its
 * LineShape at construction, alongside the new start, the new end and an origin point. Undo puts
 * back the old coordinates, while redo applies the new ones and then translates the target node by
 * the origin.
 */
package renvelia.edit.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotUndoException;

import renvelia.v.undo.LocalizedEdit;
import renvelia.node.ComponentNode;
import renvelia.shape.LineShape;

/**
 A specialized edit for translating points.
 */

public class PointDragEdit extends LocalizedEdit 
{
	public PointDragEdit(ComponentNode t, Point2D orig, Point2D op1, Point2D op2)
	{ 	target = t;
		// The node's component must be a LineShape, or this cast throws ClassCastException.
		element = (LineShape)t.getComponent();
		// Each point is cloned so that later changes to the caller's points or to the line do not
		// alter what undo and redo restore.
		origin = (Point2D)orig.clone();
		// The old coordinates are read from the line at this moment, so the edit must be built
		// before the line is moved to op1 and op2.
		oldStart = (Point2D)element.getStartPoint().clone();
		oldEnd = (Point2D)element.getEndPoint().clone();
		newStart = (Point2D)op1.clone();
		newEnd = (Point2D)op2.clone();
	}
	public void undo() throws CannotUndoException
	{ 	element.setCoords(oldStart.getX(),oldStart.getY(),oldEnd.getX(),oldEnd.getY());
	}
	public void redo() throws CannotUndoException
	{ 	element.setCoords(newStart.getX(),newStart.getY(),newEnd.getX(),newEnd.getY());
		target.translate(origin);
	}
	/**
	 * Both methods return true whatever the state, so undo and redo can each be repeated.
	 */
	public boolean canUndo() { return true; }
	public boolean canRedo() { return true; }
	public String getPresentationName() {
		return mapChars("");
	}
	private ComponentNode target;
	private LineShape element;
	private Point2D origin;
	private Point2D oldStart;
	private Point2D oldEnd;
	private Point2D newStart;
	private Point2D newEnd;

	// decodes a string by XOR with a repeating five-value key
	private static String mapChars(String s)
	{ char[] arr = s.toCharArray();
		int i = 0, ln = arr.length;
		for(;i<ln;i++)
			switch(i%5)
			{ case 0: arr[i] = (char)(arr[i]^98);break; // b
				case 1: arr[i] = (char)(arr[i]^ 8);break;
				case 2: arr[i] = (char)(arr[i]^ 3);break;
				case 3: arr[i] = (char)(arr[i]^42);break; // *
				default: arr[i] = (char)(arr[i]^69);
			}
		return(new String(arr));
	}
}
