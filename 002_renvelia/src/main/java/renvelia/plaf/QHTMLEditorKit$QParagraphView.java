/*
 * HTML paragraph view that forwards changedUpdate only after its layoutPool exists, so change
 * notices that arrive before the first layout are ignored.
 */
package renvelia.plaf;

import java.awt.Shape;

import javax.swing.event.DocumentEvent;
import javax.swing.text.Element;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.ParagraphView;

public class QHTMLEditorKit$QParagraphView
	extends ParagraphView
{

	public QHTMLEditorKit$QParagraphView(Element elem)
	{
		super(elem);
	}

    @Override
    public void changedUpdate(DocumentEvent changes, Shape shape, ViewFactory factory)
    {
    	if(layoutPool!=null) super.changedUpdate(changes, shape, factory);
    }    

}
