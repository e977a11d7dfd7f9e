/*
 * A scene-graph node that keeps its children in a Vector and runs hit tests, painting, type search
 * and hit collection recursively in child order. The static stopRequested flag is shared by every
 * node, Bitmap and TileDecoder loop; setting it makes all of them return early.
 */
package renvelia.draw;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

public class SceneNode {

	boolean enabled;
	int positionX;
	int positionY;
	Vector children	= new Vector();
	public static boolean stopRequested = false;


	public void setEnabled(boolean flag) {
		enabled = flag;
	}


	public int getChildCount() {
		return children.size();
	}


	public Enumeration getChildren() {
		return children.elements();
	}


	public void addChild( SceneNode child ) {
		children.addElement( child );
	}


	public void removeChild( SceneNode child ) {
		children.removeElement( child );
	}


	public int getPositionX() {
		return positionX;
	}


	public int getPositionY() {
		return positionY;
	}


	public void setPositionX( int x ) {
		positionX = x;
	}


	public void setPositionY( int y ) {
		positionY = y;
	}


	/**
	 * When several children return a node, the last non-null one wins. Once stopRequested is set,
	 * the current child's result is returned at once, even if it is null.
	 */
	public SceneNode hitTest( Rectangle area, Span span ) {
		SceneNode nodeHit = null;
		for( int i = 0; i < children.size(); i++ ) {
			SceneNode child = (SceneNode) children.elementAt( i );
			SceneNode node = child.hitTest( area,span );
			if (stopRequested)
				return node;
			else
				if( node != null )
					nodeHit = node;
			if (stopRequested)
				break;
		}
		return nodeHit;
	}


	public void paint( Graphics graphics ) {
		for( int i = 0; i < children.size(); i++ ) {
			SceneNode child = (SceneNode) children.elementAt( i );
			child.paint( graphics );
			if (stopRequested)
				break;
		}
	}


	/**
	 * Depth-first pre-order search that returns the first node, itself or any descendant, accepted
	 * by type.isInstance; the node it is called on is never tested. Returns null when nothing
	 * matches.
	 */
	public final Object findByType( Class type ) {
		Object foundChild = null;
		for( int i = 0; i < children.size() ; i++ ) {
			SceneNode child = (SceneNode) children.elementAt( i );
			if (stopRequested)
				return type;
			else
			if( type.isInstance( child ) ) {
				foundChild = child;
				if (stopRequested)
					break;
				else
					break;
			} else
				foundChild = child.findByType( type );

			if( foundChild != null ) 
				if (stopRequested)
					break;
				else
					break;
			if (stopRequested)
				break;
		}
		return foundChild;
	}

	/**
	 * Stops at the first child reporting a hit and appends this node after that child's own
	 * entries, so hits is filled from the deepest node upward. A node with no children returns
	 * false.
	 */
	public boolean collectHits( Vector hits, Point position ) {
		boolean hit = false;
		int i = 0;
		while( i < children.size() ) {
			SceneNode child = (SceneNode) children.elementAt( i );
			hit = child.collectHits( hits, position );
			if (stopRequested)
				break;
			if( hit ) 
			{
				hits.addElement( this );
				if (stopRequested)
					break;
				else
					break;
			}
			i++;
			if (stopRequested)
				break;
		}
		return hit;
	}


}
