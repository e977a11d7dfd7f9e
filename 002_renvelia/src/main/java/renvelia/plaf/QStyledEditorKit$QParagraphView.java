/*
 * Styled paragraph view that forwards changedUpdate only once layoutPool exists. It also holds the
 * public static altLayoutEnabled flag that the slider, colour chooser and colour helpers read to
 * choose their alternate paint paths.
 */
package renvelia.plaf;

import java.awt.Shape;

import javax.swing.event.DocumentEvent;
import javax.swing.text.Element;
import javax.swing.text.ParagraphView;
import javax.swing.text.ViewFactory;

public class QStyledEditorKit$QParagraphView
	extends ParagraphView
{

	/**
	 * One value is shared by every reader in the process, and it starts false.
	 */
	public static boolean altLayoutEnabled=false;
	
	public QStyledEditorKit$QParagraphView(Element elem)
	{
		super(elem);
	}

    @Override
    public void changedUpdate(DocumentEvent changes, Shape shape, ViewFactory factory)
    {
    	// Skipped until the first layout creates the pool.
    	if(layoutPool!=null) super.changedUpdate(changes, shape, factory);
    }    

}
