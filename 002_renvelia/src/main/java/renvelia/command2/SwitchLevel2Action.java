/*
 * Right-alignment command in the same group as SwitchLevel0Action, SwitchLevel1Action and
 * ModeAction. Firing it sets alignment 2 on the style editor, saves the formatting and resets
 * every group member's selected state from its isSelectedByDefault. The class also holds the
 * static pendingCount that the other actions share.
 */
package renvelia.command2;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import renvelia.command.UndoableAction;
import renvelia.edit.StyleEditor;
import renvelia.profile.NodeAttribute;
import renvelia.profile.SettingsNode;
import renvelia.ui3.PaintedButton;

public class SwitchLevel2Action extends UndoableAction
{
	/**
	 * The single instance is reached by the other alignment actions through this field; the
	 * private constructor prevents further instances.
	 */
	public static SwitchLevel2Action instance = new SwitchLevel2Action( "text.alignRight", null);

	/**
	 * Shared static counter that starts at 0. SwitchLevel1Action raises it, and
	 * SwitchLevel0Action, ForegroundColorAction and LocaleMenuAction read it; this class never
	 * changes it.
	 */
	public static int pendingCount;

	private SwitchLevel2Action(String name, String iconKey)
	{
		super((String) name, iconKey);
		setIconKey(decodeString(""));
		setSelectedIconKey(decodeString(""));
	}


	public void actionPerformed(ActionEvent e)
	{
		StyleEditor styleEditor = StyleEditor.getInstance();

		styleEditor.setAlignment(2);
		styleEditor.saveFormatting();
		SwitchLevel0Action.instance.setSelected(
			SwitchLevel0Action.instance.isSelectedByDefault());
		SwitchLevel2Action.instance.setSelected(
			SwitchLevel2Action.instance.isSelectedByDefault());
		SwitchLevel1Action.instance.setSelected(
			SwitchLevel1Action.instance.isSelectedByDefault());
		ModeAction.instance.setSelected(ModeAction.instance.isSelectedByDefault());
	}


	public boolean isSelectedByDefault()
	{
		int alignment = StyleEditor.getInstance().getAlignment();

		// True only for alignment 2, so after this action fires it is checked and the left and
		// centre actions are not.
		return (alignment == 2);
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
    strs[index] = (char)(strs[index] ^ 86);break;
                case 1:
    strs[index] = (char)(strs[index] ^ 80);break;
                case 2:
    strs[index] = (char)(strs[index] ^ 26);break;
                case 3:
    strs[index] = (char)(strs[index] ^ 13);break;
                default:
    strs[index] = (char)(strs[index] ^ 102);
            }
        }
        return new String(strs);
    }

}
