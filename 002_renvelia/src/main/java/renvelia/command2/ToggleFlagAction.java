/*
 * Toggles italic in the style editor and saves the formatting, shown as a check box or painted
 * check menu item. The selected state mirrors the editor's current italic flag. createEditState
 * returns the matching attribute from the editor's preferences node, or null when there is no
 * node.
 */
package renvelia.command2;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import renvelia.command.UndoableAction;
import renvelia.edit.StyleEditor;
import renvelia.profile.NodeAttribute;
import renvelia.profile.SettingsNode;
import renvelia.ui3.PaintedButton;

public class ToggleFlagAction extends UndoableAction {

	private ToggleFlagAction(String key, String cmd) {
		
		super(key, cmd);
		
		setIconKey(decode(""));
		setSelectedIconKey(decode(""));
	}

	private static final String emptyText = "";

	public static ToggleFlagAction instance = new ToggleFlagAction("text.italic", "italic");

	public void actionPerformed(ActionEvent event) {

		StyleEditor styleEditor = StyleEditor.getInstance();
		// Flips the current flag, so italic on becomes off and off becomes on. saveFormatting is
		// called only after the new value is set.
		styleEditor.setItalic(!styleEditor.isItalic());
		styleEditor.saveFormatting();
	}

	public boolean isSelectedByDefault() {

		// Selected exactly when the editor currently reports italic.
		return StyleEditor.getInstance().isItalic();
	}

	/**
	 * Two menu forms, a Swing check box item and a painted check item, both carry the selected
	 * state.
	 */
	public JMenuItem createMenuItem() {
		return createCheckBoxMenuItem();
	}
	public PaintedButton createMenuComponent() {
		return createCheckMenuItem();
	}

	public NodeAttribute createEditState() {

		SettingsNode styleNode = StyleEditor.getInstance().getPreferences();
		// Without a preferences node there is no attribute to track, so null is returned.
		if (styleNode != null) {
			
			return styleNode.findAttribute(decode(""));
		}
		return null;
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {

		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {

			int key;
			switch (i % 5) {
			case 0:
				key = 119;
				break;
			case 1:
				key = 56;
				break;
			case 2:
				key = 80;
				break;
			case 3:
				key = 89;
				break;
			default:
				key = 21;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
