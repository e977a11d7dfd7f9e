/*
 * Event object that records a source plus an x and y position, read back through getX and getY.
 */
package renvelia.draw;

import java.util.EventObject;

public class PositionEvent extends EventObject {
	int posX, posY;

	public PositionEvent (Object source, int x, int y) {
		super (source);
		posX=x;
		posY=y;
	}
	
	public int getX() {
		return posX;
	}
	
	public int getY() {
		return posY;
	}

}
