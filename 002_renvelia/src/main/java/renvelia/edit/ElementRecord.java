/*
 * Plain mutable record of a node's label, index, depth and bounding rectangle; the no-argument
 * constructor gives null bounds, zero numbers and an empty label.
 */
package renvelia.edit;

import java.awt.Rectangle;

public class ElementRecord {
    public Rectangle bounds;
    public int index;
    public int depth;
    public String label;

    // Constructor for the class
    public ElementRecord() {
	bounds = null;
	index = 0;
	depth = 0;
    	label = "";
    }

    public ElementRecord(String label, int index, int depth,
	    Rectangle bounds) {
	this.label = label;
	this.index = index;
	this.depth = depth;
	this.bounds = bounds;
    }
}
