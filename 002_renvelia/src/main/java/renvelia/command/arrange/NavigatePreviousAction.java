/*
 * When fired, this shared command calls the inherited navigate method with arguments 0 and -1. Its
 * name and label are produced by decode from the two string constants during class initialization.
 */
package renvelia.command.arrange;

import java.awt.event.ActionEvent;

public class NavigatePreviousAction extends LocaleRegistry {

	private static final String NAME = ""; //$NON-NLS-1$
	private static final String LABEL = ""; //$NON-NLS-1$

	/**
	 * Both constants are compile-time constants, so they are already set when this initializer
	 * calls decode on them.
	 */
	public static final NavigatePreviousAction INSTANCE = new NavigatePreviousAction(decode(NAME), decode(LABEL));

	private NavigatePreviousAction(String payload, String key) {
		super(payload, key);
	}

	/**
	 * Fires with no isEnabled check and posts no undo edit, unlike the reorder actions in this
	 * package.
	 */
	public void actionPerformed(ActionEvent actionevent) {
		navigate(0, -1);
	}

	// Reverses the five-key XOR applied to the string constants.
	private static String decode(final String s) {
		char[] payload = s.toCharArray();
		for (int n = payload.length, pos = 0; pos < n; ++pos) {
			payload[pos] ^= //
					(char) switch (pos % 5) {
					case 0 -> 23;
					case 1 -> 86;
					case 2 -> 107;
					case 3 -> 97;
					default -> 71;
					};
		}
		return new String(payload);
	}

}
