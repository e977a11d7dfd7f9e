/*
 * Undoable menu action that opens a KeyComboDialog for the KeyInputItem reported by the line
 * options panel singleton. The dialog is built once and reused, and the current item is handed to
 * it on each run. refreshState recomputes enablement from the same item lookup that
 * actionPerformed relies on.
 */
package renvelia.command.actions2;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.command.ConfirmableAction;
import renvelia.command.UndoableAction;
import renvelia.component.KeyComboDialog;
import renvelia.edit.link.KeyInputItem;
import renvelia.toolbar.LineOptionsPanel;

public class PropertiesAction2 extends UndoableAction {

	public static PropertiesAction2 INSTANCE = new PropertiesAction2("menu.keys", null);

	private KeyComboDialog dialog;

	private PropertiesAction2(String str1, String str2) {
		super(str1, str2);
		setIconKey(decodeString(""));
		setSelectedIconKey(decodeString(""));
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (!isEnabled()) {
			return;
		}
		KeyInputItem item = getCurrentSelection();
		if (item == null) {
			return;
		}
		if (dialog == null) {
			dialog = new KeyComboDialog(QMainApp.getMainWindow(), true);
		}
		// The dialog receives the current item before it becomes visible, so a reused dialog shows
		// this item rather than the previous one.
		dialog.setKeyModel(item);
		dialog.setVisible(true);
	}

	/**
	 * Fetched again on each call; a null result disables the action and makes actionPerformed
	 * return early.
	 */
	protected KeyInputItem getCurrentSelection() {
		return LineOptionsPanel.getInstance13().getLineOptions();
	}

	@Override
	public void refreshState() {
		super.refreshState();
		if (getCurrentSelection() == null) {
			setEnabled(false);
			if (ConfirmableAction.flag == 0)
				return;
		}
		setEnabled(true);
	}

	// Reverses the XOR obfuscation of string literals.
	private static String decodeString(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= switch (i % 5) {
				// Cases 3 and 4 use the same key character, so positions 3 and 4 of every five are
				// XORed alike.
				case 0 -> '$';
				case 1 -> '\031';
				case 2 -> '(';
				case 3 -> '\003';
				default -> '\003';
			};
		}
		return new String(chars);
	}

}
