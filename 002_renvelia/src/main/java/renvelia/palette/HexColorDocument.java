package renvelia.palette;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document model for the hexadecimal representation of a color's RGB value.
 * Accepts at most seven characters: a leading '#' and the permitted characters.
 */
public class HexColorDocument extends PlainDocument
{
	
	private final HexColorField owner;
	
	/**
	 * Creates the document for the given field.
	 */
	protected HexColorDocument(HexColorField field)
	{
		super();
		this.owner = field;
	}
	
	/**
	 * Beeps and rejects the insertion if the text would get too long
	 * or contains a character that is not allowed.
	 */
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
	{
		boolean debugMode = HexColorField.debugMode;
		if (getLength() + str.length() > 7)
		{
			// Length of #ff0000 is 7.
			owner.toolkit.beep();
			return;
		}
		
		// Check all characters.
		int i = 0;
		while (i < str.length())
		{
			if (debugMode)
				break;
			
			if (!isAllowedChar(offs + i, str.charAt(i)))
			{
				owner.toolkit.beep();
				return;
			}
			i++;
		}
		
		super.insertString(offs, str, a);
	}
	
	// Returns true if the character is allowed in the document.
	// The "position" argument is index in the string, starting at 0.
	protected boolean isAllowedChar(int position, char c)
	{
		// Allowed if it is a leading '#' or one of the permitted characters.
		if (position == 0 && c == '#' || "0123456789abcdefABCDEF".indexOf(c) != -1)
			return true;
		return false;
	}
	
	// XOR-decodes a string constant.
	private static String decode(String str) {
		  char[] chars = str.toCharArray();
		  int len = chars.length;
		  for (int i = 0; i < len; i++){
		   chars[i] ^= i % 5 == 0 ? 51
		     : i % 5 == 1 ? 59 : i % 5 == 2 ? 59
		     : i % 5 == 3 ? 66 : 79;
		  }
		  return new String(chars);
		 }
	
	
}
