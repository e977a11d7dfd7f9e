/*
 * Maps styled document elements to views by element name, using the custom paragraph view for
 * paragraphs.
 */
package renvelia.plaf;

import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

class QStyledEditorKit$QStyledViewFactory
	implements ViewFactory
{

	public View create(Element elem)
	{
		// Element names are compared exactly; unknown or null names fall through to a plain
		// LabelView.
		String kind=elem.getName();
		if(kind!=null)
		{
			if(kind.equals("content"))
			{
				return new LabelView(elem);
			}
			else if(kind.equals("paragraph"))
			{
				return new QStyledEditorKit$QParagraphView(elem);
			}
			else if(kind.equals("section"))
			{
				// Sections stack their children vertically.
				return new BoxView(elem, View.Y_AXIS);
			}
			else if(kind.equals("component"))
			{
				return new ComponentView(elem);
			}
			else if(kind.equals("icon"))
			{
				return new IconView(elem);
			}
		}

    	return new LabelView(elem);
	}

	/**
	 * Each character is XORed with one of five fixed characters chosen by its index modulo 5.
	 */
	static private String decodeString(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0, decodeLength = chars.length; i < decodeLength; i++) {
			char d = chars[i];
			switch (i % 5) {
			case 0:
				chars[i] = (char) (d ^ 4);
				break;
			case 1:
				chars[i] = (char) (d ^ 23);
				break;
			case 2:
				chars[i] = (char) (d ^ 'R');
				break;
			case 3:
				chars[i] = (char) (d ^ '\r');
				break;
			default:
				chars[i] = (char) (d ^ 'o');
				break;
			}
		}
		return new String(chars);
	}

}
