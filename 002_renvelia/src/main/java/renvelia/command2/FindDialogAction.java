/*
 * Shows a text configuration dialog for the style editor's current style and serves as that
 * dialog's callback object. actionPerformed calls beginEdit with the style, loads the style into
 * the dialog, shows it, then calls endEdit. The dialog receives this action, whose applyText and
 * focusEditor act on the editor.
 */
package renvelia.command2;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.TextConfigDialog;
import renvelia.edit.StyleEditor;
import renvelia.item.ValueItem;

public class FindDialogAction extends UndoableAction {

	private FindDialogAction(String key, String cmd) {
		
		super(key, cmd);

		setIconKey(decode(""));
		setSelectedIconKey(decode(""));
	}

	public static FindDialogAction instance = new FindDialogAction("text.link", null);

	private TextConfigDialog dialog;

	public void actionPerformed(ActionEvent event) {

		if (!isEnabled()) return;

		ValueItem style = StyleEditor.getInstance().getStyle();

		if (dialog == null) {
		
			// Built lazily on first use with the selection current at that moment. Later runs
			// reuse this dialog and only reload the style.
			dialog = new TextConfigDialog(QMainApp.getMainWindow(), true, StyleEditor.getInstance().getSelectedText2(), this);
		}
		beginEdit(style);
		
		dialog.loadSettings(style);
		dialog.setVisible(true);

		endEdit();
	}

	public void applyText(ValueItem vo, String newText) {
		
		StyleEditor styleEditor = StyleEditor.getInstance();

		styleEditor.applyStyle(vo, true);

		// Text is inserted only when it differs from the current selection, so confirming
		// unchanged text applies just the style.
		if (!newText.equals(styleEditor.getSelectedText2())) {

			styleEditor.insertText(newText);
		}
	}

	public void focusEditor() {

		StyleEditor styleEditor = StyleEditor.getInstance();
		// With no host attached, focusing is skipped rather than failing on a null pane.
		if (styleEditor.getHost() != null) {

			styleEditor.getHost().getTextPane().requestFocus();
		}
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {

		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {

			int key;
			switch (i % 5) {
			case 0:
				key = 54;
				break;
			case 1:
				key = 88;
				break;
			case 2:
				key = 20;
				break;
			case 3:
				key = 41;
				break;
			default:
				key = 76;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
