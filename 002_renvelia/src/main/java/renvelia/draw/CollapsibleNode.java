/*
 * A scene node with a collapsed flag, where a hit test can expand it and can claim the hit for
 * itself.
 */
package renvelia.draw;

import java.awt.Rectangle;

public class CollapsibleNode extends SceneNode {
	
	static final int FIRST_INDEX = 0;
	boolean collapsed;


	public SceneNode getFirstChild() {
		return (SceneNode) children.elementAt( FIRST_INDEX );
	}

	public boolean isExpanded() {
		return !collapsed;
	}


	public void setCollapsed( boolean flag ) {
		collapsed = flag;
	}

	public void expand() {
		collapsed = false;
	}

	public boolean matches( Object object ) {
		return( false );
	}


	/**
	 * Expands first when the span ends left of this node's X. Children are still searched, but
	 * this node wins whenever span.overlaps accepts its position.
	 */
	public SceneNode hitTest( Rectangle area, Span span ) {
		if( span.getEnd() < positionX )
			expand();
		SceneNode hitNode = super.hitTest( area,span );
		return( span.overlaps( positionX,positionY ) ? this : hitNode );
	}

}
