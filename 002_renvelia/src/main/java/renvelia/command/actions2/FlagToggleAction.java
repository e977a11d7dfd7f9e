/*
 * Check-item menu action that flips the start flag on the object returned by findTarget and
 * reports that same flag as its default selected state.
 */
package renvelia.command.actions2;

import java.awt.event.ActionEvent;

import renvelia.ui3.PaintedButton;

public class FlagToggleAction extends ObjectAction {

	public static FlagToggleAction INSTANCE = new FlagToggleAction("menu.startPause", null);

	private FlagToggleAction(String str1, String str2) {
		super(str1, str2);
		setIconKey(decodeString(""));
		setSelectedIconKey(decodeString(""));
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// findTarget is called twice, once to read and once to write, so both calls must resolve
		// to the same object for the negated value to land where it was read.
		boolean flag = !findTarget().isStartFlag();
		findTarget().setStartFlag(flag);
	}

	@Override
	public boolean isSelectedByDefault() {
		return findTarget().isStartFlag();
	}

	@Override
	public PaintedButton createMenuComponent() {
		return createCheckMenuItem();
	}

	// Reverses the XOR obfuscation of string literals.
	private static String decodeString(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= switch (i % 5) {
				// Key picked by index mod 5, so index 6 uses the case 1 key; XOR makes a second
				// pass undo the first.
				case 0 -> '.';
				case 1 -> '4';
				case 2 -> 'z';
				case 3 -> '\005';
				default -> '\022';
			};
		}
		return new String(chars);
	}

}
