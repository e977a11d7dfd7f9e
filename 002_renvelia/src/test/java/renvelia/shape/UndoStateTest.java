/*
 * Checks that a StateChangeEdit can undo a polygon edit back to the three original points and redo
 * it to the three new ones. The edit is created before the points change and ended after the
 * change. The helpers copy only the first npoints entries, because a Polygon's coordinate arrays
 * can be longer than its point count.
 */
package renvelia.shape;

import static org.junit.Assert.assertArrayEquals;

import java.awt.Point;
import java.awt.Polygon;
import java.util.Arrays;

import org.junit.Test;

import renvelia.v.undo.StateChangeEdit;

/**
 * Undo of an edited polygon brings back its former x and y points, redo the new ones.
 */
public class UndoStateTest {

	private static int[] xs(PolygonShape shape) {
		Polygon p = shape.getPolygon();
		return Arrays.copyOf(p.xpoints, p.npoints);
	}

	private static int[] ys(PolygonShape shape) {
		Polygon p = shape.getPolygon();
		return Arrays.copyOf(p.ypoints, p.npoints);
	}

	@Test
	public void undoAndRedoRestorePolygonPoints() {
		PolygonShape shape = new PolygonShape(new Polygon(new int[] { 10, 30, 50 }, new int[] { 20, 40, 60 }, 3));
		StateChangeEdit edit = new StateChangeEdit(shape);
		shape.clearPoints();
		shape.addPoint(new Point(15, 25));
		shape.addPoint(new Point(35, 45));
		shape.addPoint(new Point(55, 65));
		edit.end();

		edit.undo();
		assertArrayEquals(new int[] { 10, 30, 50 }, xs(shape));
		assertArrayEquals(new int[] { 20, 40, 60 }, ys(shape));
		edit.redo();
		assertArrayEquals(new int[] { 15, 35, 55 }, xs(shape));
		assertArrayEquals(new int[] { 25, 45, 65 }, ys(shape));
	}
}
