package renvelia.preferences;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Set;

import javax.swing.KeyStroke;

import lorrodor.common.util.PlatformInfo;

public class KeyBindings {
	private static HashMap bindings;

	static {
		boolean legacyMode = GeneralPanel2.sharedFlag;
		(bindings = new HashMap()).put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		bindings.put(decode(""), decode(""));
		final Object[] array = new Object[1];
		if (PlatformInfo.isMac()) {
			array[0] = decode("");
			if (legacyMode) {
				array[0] = decode("");
			}
		} else {
			array[0] = decode("");
		}
		for (final String s : (Set<String>) KeyBindings.bindings.keySet()) {
			KeyBindings.bindings.put(s, MessageFormat.format((String) KeyBindings.bindings.get(s), array));
			if (legacyMode) {
				break;
			}
		}
	}

	public static KeyStroke getKeyStroke(final String s) {
		return KeyStroke.getKeyStroke(getBinding(s));
	}

	public static String getBinding(final String s) {
		return (String) KeyBindings.bindings.get(s);
	}

	// XOR with a repeating five-value key
	private static String decode(final String value) {
		final char[] array = value.toCharArray();
		final int length = array.length;
		for (int i = 0; i < length; ++i) {
			final int key;
			switch (i % 5) {
				case 0:
					key = 54;
					break;
				case 1:
					key = 126;
					break;
				case 2:
					key = 116;
					break;
				case 3:
					key = 110;
					break;
				default:
					key = 11;
					break;
			}
			array[i] = (char) (array[i] ^ key);
		}
		return new String(array);
	}
}
