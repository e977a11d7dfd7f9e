/*
 * Cuts the selected text of the style editor's host text pane to the clipboard through one shared
 * action instance. The pane is found through StyleEditor, then its host, then that host's text
 * pane. With no editor or host, actionPerformed does nothing and isAvailable reports false.
 */
package renvelia.command2;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import renvelia.command.UndoableAction;
import renvelia.edit.StyleEditor;
import renvelia.edit.TextEditor;

public class CutAction extends UndoableAction {

	private CutAction(String key, String cmd) {
		
		super(key, cmd);
	}

	/**
	 * The constructor is private, so callers reach the action only through this field.
	 */
	public static CutAction instance = new CutAction("cut", "cut");

	public void actionPerformed(ActionEvent event) {

		// A disabled action ignores the event, so no text is removed from a stale trigger.
		if (!isEnabled()) return;
		
		JTextComponent t = getActiveTextComponent();
		if (t != null) {
			
			t.cut();
		}
	}

	public boolean isAvailable() {

		JTextComponent t = getActiveTextComponent();
		if (t != null) {
			
			int start = t.getSelectionStart();
			int end = t.getSelectionEnd();
	
			// Only a non-empty selection counts: start 2 and end 6 gives true, while a bare caret
			// with both at 4 gives false.
			boolean isAvailable = (start >= 0) && (end >= 0) && (start != end);
			return isAvailable;
		}
		return false;
	}

	private JTextComponent getActiveTextComponent() {

	 	StyleEditor styleEditor = StyleEditor.getInstance();
	 	if (styleEditor != null) {
	 		
	 		TextEditor te = styleEditor.getHost();
	 		if (te != null) {

	 			return te.getTextPane();
	 		}
	 	}
		return null;
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {

		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {

			int key;
			// Each character takes one of five keys by its index modulo 5; running the same pass
			// twice restores the input.
			switch (i % 5) {
			case 0:
				key = 72;
				break;
			case 1:
				key = 107;
				break;
			case 2:
				key = 26;
				break;
			case 3:
				key = 78;
				break;
			default:
				key = 44;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
