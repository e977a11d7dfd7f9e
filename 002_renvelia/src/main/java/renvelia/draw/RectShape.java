/*
 * A scene node whose hit area is its bounds rectangle; EllipseShape builds on these bounds.
 */
package renvelia.draw;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class RectShape extends SceneNode {
	Rectangle bounds = new Rectangle();

	public Rectangle getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle bounds) {
		// Copies the values, so the caller's Rectangle is not shared. getBounds, however, returns
		// the stored rectangle, so edits made through it move the hit area.
		this.bounds.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
	}

    public boolean collectHits(Vector vec, Point pt) {
        if (bounds.contains(pt)) {
            vec.addElement(this);
            return true;
        }
        return false;
    }
}
