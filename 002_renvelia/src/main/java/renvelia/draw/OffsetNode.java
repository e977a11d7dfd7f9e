/*
 * A scene node that shifts its subtree by offset. Hit areas, hit points and graphics are moved
 * into child coordinates before delegating and moved back afterwards.
 */
package renvelia.draw;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class OffsetNode extends SceneNode {

	Point offset = new Point();


	public Point getOffset() {
		return offset;
	}


	public void setOffset( Point point ) {
		offset.x = point.x;
		offset.y = point.y;
	}

	public SceneNode hitTest( Rectangle area, Span span ) 
	{
		SceneNode hitNode = null;
		// The caller's Rectangle is changed in place for the children's test and restored
		// afterwards, so the caller sees its original coordinates.
		area.translate( -offset.x, -offset.y );
		hitNode = super.hitTest( area,span );
		area.translate( offset.x, offset.y );
		return hitNode;
	}


	public void paint( Graphics graphics ) 
	{
		graphics.translate( offset.x, offset.y );
		super.paint( graphics );
		graphics.translate( -offset.x, -offset.y );
	}


	public boolean collectHits( Vector hits, Point position ) 
	{
		int hitCount = 0;
		position.translate( -offset.x, -offset.y );
		boolean collected = super.collectHits( hits,position );
		position.translate( offset.x, offset.y );
		return collected;
	}

}
