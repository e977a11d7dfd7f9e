/*
 * Left-alignment command in a group with SwitchLevel1Action, SwitchLevel2Action and ModeAction,
 * all driven by the style editor's alignment. Firing it sets alignment 0, saves the formatting and
 * then resets the selected state of all four actions from isSelectedByDefault. The check marks
 * therefore follow the new alignment rather than the last action clicked.
 */
package renvelia.command2;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import renvelia.command.UndoableAction;
import renvelia.edit.StyleEditor;
import renvelia.profile.NodeAttribute;
import renvelia.profile.SettingsNode;
import renvelia.ui3.PaintedButton;

public class SwitchLevel0Action extends UndoableAction
{
	/**
	 * The single instance is reached by the other alignment actions through this field; the
	 * private constructor prevents further instances.
	 */
	public static SwitchLevel0Action instance = new SwitchLevel0Action( "text.alignLeft", null);

	private SwitchLevel0Action(String name, String iconKey)
	{
		super((String) name, iconKey);
		setIconKey(decodeString(""));
		setSelectedIconKey(decodeString(""));
	}


	public void actionPerformed(ActionEvent e)
	{
		// pendingCount is read before the update; if it was nonzero, the shared buttonCount is
		// incremented at the end.
		int level = SwitchLevel2Action.pendingCount;
		StyleEditor styleEditor = StyleEditor.getInstance();

		styleEditor.setAlignment(0);
		styleEditor.saveFormatting();
		// This action is refreshed along with the others, because only the StyleEditor alignment
		// decides which one is checked.
		SwitchLevel0Action.instance.setSelected(
			SwitchLevel0Action.instance.isSelectedByDefault());
		SwitchLevel2Action.instance.setSelected(
			SwitchLevel2Action.instance.isSelectedByDefault());
		SwitchLevel1Action.instance.setSelected(
			SwitchLevel1Action.instance.isSelectedByDefault());
		ModeAction.instance.setSelected(ModeAction.instance.isSelectedByDefault());

		if (level != 0)
			UndoableAction.buttonCount++;
	}


	public boolean isSelectedByDefault()
	{
		// True when the alignment is 0, for example right after this action fires; alignments 1
		// and 2 select the centre and right actions instead.
		int alignment = StyleEditor.getInstance().getAlignment();

		return (alignment == 0);
	}


	public JMenuItem createMenuItem()
	{
		return createCheckBoxMenuItem();
	}


	public PaintedButton createMenuComponent()
	{
		return createCheckMenuItem();
	}


	public NodeAttribute createEditState()
	{
		SettingsNode prefs = StyleEditor.getInstance().getPreferences();

		// A missing preferences node gives null instead of an attribute.
		return ((prefs == null) ? null : prefs.findAttribute(decodeString("")));
	}
			    
	// XOR-decodes an obfuscated string literal
	private static String decodeString(String key){
        // Each character is XORed with one of five fixed values chosen by its position modulo 5,
        // so the output has the same length as the input.
        char[] strs = key.toCharArray();
        int index = 0;
        for (int i = 0, j = strs.length; i < j; ++i, ++index) {
            switch (i % 5) {
                case 0:
    strs[index] = (char)(strs[index] ^ 112);break;
                case 1:
    strs[index] = (char)(strs[index] ^ 41);break;
                case 2:
    strs[index] = (char)(strs[index] ^ 43);break;
                case 3:
    strs[index] = (char)(strs[index] ^ 100);break;
                default:
    strs[index] = (char)(strs[index] ^ 59);
            }
        }
        return new String(strs);
    }

}
