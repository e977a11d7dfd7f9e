/*
 * A ComponentNode whose bounds are a fixed rectangle supplied at construction, and which also
 * keeps a reference to a SelectionTool.
 */
package renvelia.edit.tools;

import java.awt.geom.Rectangle2D;

import renvelia.node.ComponentNode;

public class BoundedItem extends ComponentNode {
    Rectangle2D bounds;
    private final SelectionTool kind;

    public BoundedItem(SelectionTool xchild, Rectangle2D xbounds) {
        this.kind = xchild;
        this.bounds = xbounds;
    }

    public Rectangle2D getBounds() {
        return this.bounds;
    }
}
