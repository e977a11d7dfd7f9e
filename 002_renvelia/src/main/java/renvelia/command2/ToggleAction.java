/*
 * Bold toggle. Firing it flips the style editor's bold flag and saves the formatting. Its check
 * menu item and painted button follow the current bold state through isSelectedByDefault, which
 * reads the same flag.
 */
package renvelia.command2;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import renvelia.command.UndoableAction;
import renvelia.edit.StyleEditor;
import renvelia.profile.NodeAttribute;
import renvelia.profile.SettingsNode;
import renvelia.ui3.PaintedButton;

public class ToggleAction extends UndoableAction
{
	private static final String EMPTY = "";
	/**
	 * Single instance created at class load with the key text.bold and icon key bold; the
	 * constructor then calls setIconKey and setSelectedIconKey after super.
	 */
	public static ToggleAction instance = new ToggleAction( "text.bold", "bold");

	private ToggleAction(String name, String iconKey)
	{
		super((String) name, iconKey);
		setIconKey(decodeString(""));
		setSelectedIconKey(decodeString(""));
	}


	public void actionPerformed(ActionEvent e)
	{
		StyleEditor styleEditor = StyleEditor.getInstance();

		// The new value is the negation of the current one, so two firings in a row return to the
		// starting state.
		styleEditor.setBold(!styleEditor.isBold());
		styleEditor.saveFormatting();
	}


	public boolean isSelectedByDefault()
	{
		// Reads the flag live, so the check mark matches the editor even after bold was changed
		// elsewhere.
		return StyleEditor.getInstance().isBold();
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
    strs[index] = (char)(strs[index] ^ 8);break;
                case 1:
    strs[index] = (char)(strs[index] ^ 5);break;
                case 2:
    strs[index] = (char)(strs[index] ^ 91);break;
                case 3:
    strs[index] = (char)(strs[index] ^ 30);break;
                default:
    strs[index] = (char)(strs[index] ^ 127);
            }
        }
        return new String(strs);
    }

}
