/*
 * Sets the style editor's alignment to justified and saves the formatting. It then recomputes the
 * selected state of this action and three SwitchLevel actions from each one's own default.
 * isSelectedByDefault reports whether alignment is justified, so after a run this action reads as
 * selected. createEditState looks up an attribute in the editor's preferences node and returns
 * null when there is no node.
 */
package renvelia.command2;

import java.awt.event.ActionEvent;

import javax.swing.text.StyleConstants;

import renvelia.command.UndoableAction;
import renvelia.edit.StyleEditor;
import renvelia.profile.NodeAttribute;
import renvelia.profile.SettingsNode;
import renvelia.ui3.PaintedButton;

public class ModeAction extends UndoableAction {

	private ModeAction(String key, String cmd) {
		
		super(key, cmd);
		
		setIconKey(decode(""));
		setSelectedIconKey(decode(""));
	}

	public static ModeAction instance = new ModeAction(decode(""), null);

	public void actionPerformed(ActionEvent event) {

		StyleEditor styleEditor = StyleEditor.getInstance();
		// Not a toggle: running it while already justified leaves the alignment justified.
		styleEditor.setAlignment(StyleConstants.ALIGN_JUSTIFIED);
		// Called after the alignment change so the saved formatting is taken with justified set.
		styleEditor.saveFormatting();

		// Each action's selected flag is reset from its isSelectedByDefault, so the group's check
		// marks are recomputed after the change.
		SwitchLevel1Action.instance.setSelected(SwitchLevel1Action.instance.isSelectedByDefault());
		SwitchLevel0Action.instance.setSelected(SwitchLevel0Action.instance.isSelectedByDefault());
		SwitchLevel2Action.instance.setSelected(SwitchLevel2Action.instance.isSelectedByDefault());
		ModeAction.instance.setSelected(ModeAction.instance.isSelectedByDefault());
	}

	public boolean isSelectedByDefault() {

		return (StyleEditor.getInstance().getAlignment() == StyleConstants.ALIGN_JUSTIFIED);
	}

	public PaintedButton createMenuComponent() {
		// Rendered as a check item so the selected state is visible in the menu.
		return createCheckMenuItem();
	}

	public NodeAttribute createEditState() {

		SettingsNode styleNode = StyleEditor.getInstance().getPreferences();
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
				key = 17;
				break;
			case 1:
				key = 33;
				break;
			case 2:
				key = 23;
				break;
			case 3:
				key = 5;
				break;
			default:
				key = 105;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
