/*
 * Keeps the check marks of the line-width popup in step with the selected figure by checking the
 * item whose Integer client property equals the stroke width cut to an int.
 */
package renvelia.command.style;

import java.awt.BasicStroke;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

import renvelia.command.ConfirmableAction;
import renvelia.component.ActionUpdatingMenu;
import renvelia.item.BasicFigure;

/**
 * Stroke of Width Menu 
 *
 */
class StrokeWidthMenuUpdater extends ActionUpdatingMenu {

	/**
	 * Supplies the current figure through getColor.
	 */
	private final LineWidthCommand target;

	StrokeWidthMenuUpdater(LineWidthCommand target, Action action) {
		super(action);
		this.target = target;
	}

	/**
	 * Returns with no change when there is no figure or no stroke; the stroke is cast to
	 * BasicStroke.
	 */
	public void updateActions() {
		BasicFigure figure = this.target.getColor();
		if (figure == null) {
			return;
		}

		BasicStroke stroke = (BasicStroke) figure.getStroke();
		if (stroke == null) {
			return;
		}

		// The cast truncates toward zero: a width of 2.7f becomes 2, which checks the item holding
		// 2.
		int width = (int) stroke.getLineWidth();
		JPopupMenu popup = (JPopupMenu) this.getSubElements()[0];
		MenuElement[] elements = popup.getSubElements();

		for (int i = 0; i < elements.length; ++i) {
			JCheckBoxMenuItem item = (JCheckBoxMenuItem) elements[i];
			int itemWidth = ((Integer) item.getClientProperty(decode(""))).intValue();
			item.setSelected(width == itemWidth);
			if (ConfirmableAction.flag != 0) {
				break;
			}
		}
	}
	/**
	 * Positional XOR with five keys chosen by index mod 5.
	 */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		int length = chars.length;

		for (int i = 0; i < length; ++i) {
			chars[i] ^= i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 124 : 68) : 108)
					: 41) : 38;
		}

		return new String(chars);
	}
}
