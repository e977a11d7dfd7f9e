/*
 * A scene node whose hit area is a java.awt.Polygon. collectHits adds the node to the vector when
 * the polygon contains the point.
 */
package renvelia.draw;

import java.awt.Point;
import java.awt.Polygon;
import java.util.Vector;

public class PolygonShape extends SceneNode {
	Polygon polygon;

	public PolygonShape() {
		// An empty polygon contains no point, so this shape gets no hits until points are added.
		polygon = new Polygon();
	}

	public PolygonShape(Polygon polygon) {
		// Keeps the given Polygon itself, so later edits by the caller change the hit area;
		// setPolygon does the same.
		this.polygon = polygon;
	}
	
	public PolygonShape(int [] xpoints, int [] ypoints, int npoints) {
		polygon = new Polygon(xpoints, ypoints, npoints);
	}

	public Polygon getPolygon() {
		return polygon;
	}

	public void setPolygon(Polygon polygon) {
		this.polygon = polygon;
	}

	public boolean collectHits(Vector vec, Point pt) {
		if (polygon.contains(pt)) {
			vec.addElement(this);
            return true;
		}
        return false;
	}
}
