/*
 * When fired, this shared command calls the inherited navigate method with arguments 1 and 0. Its
 * name and label come from passing the two string constants through decode while the class
 * initializes.
 */
package renvelia.command.arrange;

import java.awt.event.ActionEvent;

public class NavigateNextAction extends LocaleRegistry {

	private static final String NAME = ""; //$NON-NLS-1$
	private static final String LABEL = ""; //$NON-NLS-1$

	/**
	 * NAME and LABEL are compile-time constants, so they hold their values before this initializer
	 * runs, even though static fields initialize in textual order.
	 */
	public static final NavigateNextAction INSTANCE = new NavigateNextAction(decode(NAME), decode(LABEL));

	private NavigateNextAction(String payload, String key) {
		super(payload, key);
	}

	/**
	 * Unlike the reorder actions, this does no isEnabled check and records no undo edit.
	 */
	public void actionPerformed(ActionEvent actionevent) {
		navigate(1, 0);
	}

	// Reverses the five-key XOR applied to the string constants.
	private static String decode(final String s) {
		char[] payload = s.toCharArray();
		for (int n = payload.length, pos = 0; pos < n; ++pos) {
			payload[pos] ^= //
					(char) switch (pos % 5) {
					case 0 -> 61;
					case 1 -> 87;
					case 2 -> 104;
					case 3 -> 123;
					default -> 89;
					};
		}
		return new String(payload);
	}

}
