/*
 * Keeps the check marks of the opacity popup in step with the selected figure. Each refresh reads
 * the figure's opacity through the OpacityCommand and selects the check box item whose Float
 * client property equals it exactly, clearing the others.
 */
package renvelia.command.style;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

import renvelia.command.ConfirmableAction;
import renvelia.component.ActionUpdatingMenu;
import renvelia.item.BasicFigure;

/**
 * 透明度的弹出列表更新
 */
class FloatSizeMenuUpdater extends ActionUpdatingMenu {

	/**
	 * Supplies the current figure through getColor.
	 */
	private final OpacityCommand target;

	FloatSizeMenuUpdater(OpacityCommand target, Action action) {
		super(action);
		this.target = target;
	}

	/**
	 * Expects sub-element 0 to be a JPopupMenu whose entries are all JCheckBoxMenuItems carrying a
	 * Float property. With opacity 0.5f, only the item holding 0.5f is checked; equality is exact,
	 * so 0.49999f checks none.
	 */
	public void updateActions() {
		BasicFigure figure = this.target.getColor();
		if (figure == null) {
			return;
		}

		float opacity = figure.getOpacity();
		JPopupMenu popup = (JPopupMenu) this.getSubElements()[0];
		MenuElement[] elements = popup.getSubElements();

		for (int i = 0; i < elements.length; ++i) {
			JCheckBoxMenuItem item = (JCheckBoxMenuItem) elements[i];
			Float value = (Float) item.getClientProperty(decode(""));
			item.setSelected(opacity == value.floatValue());
			if (ConfirmableAction.flag != 0) {
				break;
			}
		}
	}
	/**
	 * Positional XOR over the input, one of five keys per index mod 5.
	 */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		int length = chars.length;

		for (int i = 0; i < length; ++i) {
			chars[i] ^= i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 37 : 96) : 120)
					: 59) : 102;
		}

		return new String(chars);
	}

}
