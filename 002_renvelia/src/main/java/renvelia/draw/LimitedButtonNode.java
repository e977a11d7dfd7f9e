/*
 * A collapsible node that limits how many times it can be expanded and toggles two DrawableHolder
 * buttons found under its children at indexes 1 and 2. setCollapsed(false) counts expansions,
 * isExpanded turns false once count reaches maxCount, and expand resets the count. Because
 * CollapsibleNode.hitTest may call expand, a hit test can also reset the count.
 */
package renvelia.draw;

import java.awt.Rectangle;

public class LimitedButtonNode extends CollapsibleNode {
	
	static final int FIRST_CHILD = 1;
	static final int SECOND_CHILD = 2;
	int maxCount;
	int count;
	/**
	 * Looked up on first use by loadClass and shared by all instances.
	 */
	static Class cachedClass;

	
	public void setMaxCount( int maxCount ) {
		this.maxCount = maxCount;
	}


	public int getMaxCount() {
		return maxCount;
	}


	public int getCount() {
		return count;
	}



	public DrawableHolder getFirstButton() {
		// findByType searches the whole subtree of child 1 depth-first. It returns null if no
		// DrawableHolder is there, and the callers below would then fail on the null.
		SceneNode textNode = (SceneNode) children.elementAt( FIRST_CHILD );
		if (cachedClass == null)
			cachedClass = loadClass("renvelia.draw.DrawableHolder");
		DrawableHolder button	= (DrawableHolder) textNode.findByType( cachedClass );
		return( button );
	}


	public DrawableHolder getSecondButton() {
		SceneNode textNode = (SceneNode) children.elementAt( SECOND_CHILD );
		if (cachedClass == null)
			cachedClass = loadClass("renvelia.draw.DrawableHolder");
		DrawableHolder button	= (DrawableHolder) textNode.findByType( cachedClass );
		return( button );
	}


	/**
	 * Example with maxCount 2: two calls of setCollapsed(false) raise count to 2, and this returns
	 * false even though collapsed is false. The default maxCount of 0 makes it false until
	 * setMaxCount is called.
	 */
	public boolean isExpanded() {
		return super.isExpanded() && count < maxCount;
	}


	/**
	 * Enables exactly one button: the first while collapsed, the second while expanded.
	 */
	public void setCollapsed( boolean flag ) {
		collapsed = flag;
		if( !collapsed )
			count++;
		DrawableHolder firstButton	= getFirstButton();
		DrawableHolder secondButton	= getSecondButton();
		firstButton.setEnabled( collapsed );
		secondButton.setEnabled( !collapsed );
	}

	public void expand() {
		super.expand();
		count = 0;
	}

	/**
	 * Runs the inherited hit test, which may expand and reset count, and then disables both
	 * buttons.
	 */
	public SceneNode hitTest( Rectangle area, Span span ) 
	{
		SceneNode hitNode = super.hitTest( area,span );
		DrawableHolder firstButton	= getFirstButton();
		DrawableHolder secondButton	= getSecondButton();
		firstButton.setEnabled( false );
		secondButton.setEnabled( false );

		return( hitNode );
	}


	/**
	 * Reports the Y position of whichever button belongs to the current state.
	 */
	public long getActiveValue() {
		DrawableHolder drawableHolder	= collapsed ? getFirstButton() : getSecondButton();
		return( drawableHolder.getPositionY() );
	}


	/**
	 * Turns the checked ClassNotFoundException into an unchecked error that keeps the original as
	 * its cause.
	 */
	static Class loadClass(String className) {
		try {
		  return Class.forName(className);
		} catch (ClassNotFoundException ex) {
		  throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	  }
	
	private static String xorDecode(String str) {
		char[] chars = str.toCharArray();
		int size = chars.length;
		for (int i = 0; i < size; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 0x0030;
				break;
			case 1:
				key = 0x001D;
				break;
			case 2:
				key = 0x0017;
				break;
			case 3:
				key = 0x0065;
				break;
			default:
				key = 0x004C;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
	
}
