/*
 * Menu action that flips a boolean field on the PasswordInputNode returned by findGroup and
 * mirrors the new value in its own selected state, so the check item matches the node. The node is
 * looked up again on every call, so availability, default selection and the toggle all follow
 * whatever node findGroup returns at that moment. After a change, the viewer panel, when present,
 * refreshes its pages and the current page gets setExpanded(true).
 */
package renvelia.command.actions2;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import renvelia.QMainApp;
import renvelia.edit.link.PasswordInputNode;
import renvelia.ui3.PaintedButton;

public class AlternateFieldToggleAction extends ObjectAction {

	public static AlternateFieldToggleAction INSTANCE = new AlternateFieldToggleAction("menu.maskInput");

	private AlternateFieldToggleAction(String str) {
		super(str, null);
		setIconKey(decodeString(""));
		setSelectedIconKey(decodeString(""));
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (!isEnabled()) {
			return;
		}
		PasswordInputNode node = findGroup();
		if (node == null) {
			return;
		}
		// Reads the current value and writes its negation, so true becomes false and false becomes
		// true; setSelected then copies that same value to the check item.
		boolean v = !node.isAlternateField();
		node.setAlternateField(v);
		setSelected(v);
		// The viewer panel may be absent; the page refresh and the setExpanded call run only when
		// it exists.
		if (QMainApp.getMainWindow().getViewerPanel() != null) {
			QMainApp.getMainWindow().getViewerPanel().refreshPages();
			QMainApp.getMainWindow().getCurrentPage().setExpanded(true);
		}
	}

	@Override
	public boolean isSelectedByDefault() {
		PasswordInputNode node = findGroup();
		// With no node the item shows unchecked.
		return node != null ? node.isAlternateField() : false;
	}

	@Override
	public PaintedButton createMenuComponent() {
		return createCheckMenuItem();
	}

	@Override
	public JMenuItem createMenuItem() {
		return createCheckBoxMenuItem();
	}

	public boolean isAvailable() {
		return findGroup() != null;
	}

	// Reverses the XOR obfuscation of string literals.
	private static String decodeString(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0, len = chars.length; i < len; i++) {
			// Each character is XORed with a key character picked by its index mod 5, so index 7
			// uses the case 2 key; running the method on its own output gives back the input.
			chars[i] ^= switch (i % 5) {
				case 0 -> '\034';
				case 1 -> 'B';
				case 2 -> '.';
				case 3 -> 'n';
				default -> 'H';
			};
		}
		return new String(chars);
	}

}
