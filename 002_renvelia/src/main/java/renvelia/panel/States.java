/*
 * Integer codes for button states; ON and ACTIVE share the value 1 and cannot be told apart.
 */
package renvelia.panel;

public interface States 
{
	public static final int OFF = 0;
	public static final int ON = 1;
	public static final int ACTIVE = 1;
	public static final int PRESSED = 2;
	public static final int DISABLED = 3;
	public static final int SELECTED = 4;
}
