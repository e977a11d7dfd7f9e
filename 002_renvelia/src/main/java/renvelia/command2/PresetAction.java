/*
 * Shared action that adds its target word to the user lexicon in the style editor's settings. The
 * caller sets the word with setTarget before firing. It stays in the field until it is replaced,
 * and it is null until first set.
 */
package renvelia.command2;

import java.awt.event.ActionEvent;

import renvelia.command.UndoableAction;
import renvelia.edit.StyleEditor;

public class PresetAction extends UndoableAction
{
	/**
	 * Built at class load with the key spelling.ignoreAll and no icon key; the constructor is
	 * public, so other instances can exist too.
	 */
	public static PresetAction instance = new PresetAction( "spelling.ignoreAll", null);

	public PresetAction(String name, String iconKey)
	{
		super((String) name, iconKey);
	}


	String target = null;

	public void setTarget(String newTarget)
	{
		target = newTarget;
	}


	public void actionPerformed(ActionEvent e)
	{
		StyleEditor.getInstance().getSettings().addToUserLexicon(target);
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
    strs[index] = (char)(strs[index] ^ 11);break;
                case 1:
    strs[index] = (char)(strs[index] ^ 41);break;
                case 2:
    strs[index] = (char)(strs[index] ^ 76);break;
                case 3:
    strs[index] = (char)(strs[index] ^ 82);break;
                default:
    strs[index] = (char)(strs[index] ^ 2);
            }
        }
        return new String(strs);
    }

}
