/*
 * Handles previewPanel changes for the colour chooser delegate. It removes the old preview from
 * the owner's chooser and adds the new one, or the factory default when the new one is null, in
 * the South slot. Other property changes go to the basic handler. It reads owner.chooser, so
 * QColorChooserUI.installUI must have stored the chooser first.
 */
package renvelia.plaf;

import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.colorchooser.ColorChooserComponentFactory;
import javax.swing.plaf.basic.BasicColorChooserUI;

public class QColorChooserUI$OPSPropertyHandler
	extends BasicColorChooserUI.PropertyHandler
{
	@Override
	public void propertyChange(PropertyChangeEvent e)
	{
		if (e.getPropertyName().equals("previewPanel"))
		{
			JComponent oldPreviewPanel=(JComponent) e.getOldValue();
			JComponent newPreviewPanel=(JComponent) e.getNewValue();
			if (oldPreviewPanel!=null)
			{
				// Removing the old panel first avoids two previews sitting side by side.
				owner.chooser.remove(oldPreviewPanel);
			}
			if (newPreviewPanel==null)
			{
				// null asks for the default preview
				newPreviewPanel=ColorChooserComponentFactory.getPreviewPanel();
			}
			owner.chooser.add(newPreviewPanel,"South");
			if(!QStyledEditorKit$QParagraphView.altLayoutEnabled) return;
		}
		// Every other property reaches the basic handler; a previewPanel change also reaches it
		// only when altLayoutEnabled is set.
		super.propertyChange(e);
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
				chars[i] = (char) (d ^ 'L');
				break;
			case 1:
				chars[i] = (char) (d ^ '6');
				break;
			case 2:
				chars[i] = (char) (d ^ '>');
				break;
			case 3:
				chars[i] = (char) (d ^ '\f');
				break;
			default:
				chars[i] = (char) (d ^ '&');
				break;
			}
		}
		return new String(chars);
	}
	
	public QColorChooserUI$OPSPropertyHandler(QColorChooserUI ui)
	{
		// PropertyHandler is an inner class of BasicColorChooserUI, so the qualified super call
		// binds it to this UI instance.
		ui.super();
		owner=ui;
	}

	private final QColorChooserUI owner;

}
