/*
 * A limited-button node whose state follows a text comparison.
 */
package renvelia.draw;

public class TextMatchNode extends LimitedButtonNode {

	String text;
	boolean ignoreCase;

	public void setText( String text ) {
		this.text = text;
	}



	public String getText() {
		return( text );
	}


	public boolean isIgnoreCase() 
	{
		return( ignoreCase );
	}


	public void setIgnoreCase( boolean flag ) 
	{
		ignoreCase = flag;
	}


	public boolean matches( Object object ) 
	{
		// With ignoreCase set, the object must be a String and both sides are upper-cased. A
		// mismatch calls setCollapsed(false), which increments count. text must be set first.
		boolean flag = ignoreCase ? text.toUpperCase().equals( ((String) object).toUpperCase() ) : text.equals( object );
		setCollapsed( flag );
		return( flag );
	}


}
