/*
 * A PaintedButton that keeps a selected state. reset swaps in a toggle model so clicks flip
 * isSelected, and paintComponent draws the armed painter across the whole button while it is
 * selected.
 */
package renvelia.ui3;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;

import renvelia.component.ButtonIcons;

public class SelectableButton extends PaintedButton {
	
	public SelectableButton() {
		super();
	}
	
	public SelectableButton(Icon icon) {
		super(icon);
	}
	
	/**
	 * Loads the icon through ButtonIcons by the given id, with a fixed first argument produced by
	 * decode.
	 */
	public SelectableButton(String iconId) {
		super(ButtonIcons.loadIcon(decode(""), iconId));
	}
	
	public SelectableButton(Action action) {
		super(action);
	}

	protected void reset() {
		super.reset();
		// This replaces the model the superclass set, so each click toggles selection instead of
		// releasing.
		setModel(new JToggleButton.ToggleButtonModel());
	}
	
    public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		Dimension size = getSize();
		
		// Drawn after the parent's painting, so the selected overlay sits on top of it.
		if (getModel().isSelected()) {
			getArmedPainter().paint(this, g, 0, 0, size.width, size.height);
		}
		
    }

	// Decodes an obfuscated string literal.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		for (int pos = 0; pos < length; pos++) {
			int index = pos;
			char c = chars[index];
			int key;
			switch (pos % 5) {
				case 0:
					key = 45;
					break;
				case 1:
					key = 1;
					break;
				case 2:
					key = 60;
					break;
				case 3:
					key = 39;
					break;
				default:
					key = 95;
					break;
			}
			chars[index] = (char) (c ^ key);
		}
		return new String(chars);
	}

}
