/*
 * Builds a static table that maps action names to key-stroke strings for Swing menus and
 * shortcuts, filling it once when the class loads. The stored templates use a {0} placeholder for
 * the platform's menu modifier, which the static block fills in through MessageFormat. getBinding
 * returns the finished string, and getKeyStroke parses that string into a KeyStroke.
 */
package renvelia.preferences;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Set;

import javax.swing.KeyStroke;

import lorrodor.common.util.PlatformInfo;

public class KeyBindings {
	/**
	 * Raw HashMap keyed by action name, holding String values; the static block writes it and the
	 * two lookups only read it.
	 */
	private static HashMap bindings;

	static {
		boolean legacyMode = GeneralPanel2.sharedFlag;
		(bindings = new HashMap()).put("delete", "DELETE");
		bindings.put("undo", "{0} Z");
		bindings.put("redo", "{0} Y");
		bindings.put("cut", "{0} X");
		bindings.put("copy", "{0} C");
		bindings.put("paste", "{0} V");
		bindings.put("bold", "{0} B");
		bindings.put("italic", "{0} I");
		bindings.put("underline", "{0} U");
		bindings.put("open", "{0} O");
		bindings.put("save", "{0} S");
		// Worked example: on a non-Mac system "{0} shift S" becomes "ctrl shift S", which
		// KeyStroke parses as Ctrl+Shift+S.
		bindings.put("saveAs", "{0} shift S");
		bindings.put("exit", "{0} Q");
		bindings.put("firstPage", "HOME");
		bindings.put("previousPage", "PAGE_UP");
		bindings.put("nextPage", "PAGE_DOWN");
		bindings.put("lastPage", "END");
		bindings.put("capture", "PAUSE");
		bindings.put("captureRepeat", "SCROLL_LOCK");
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
		// MessageFormat takes its arguments as an array, so the single modifier goes in slot 0 to
		// match {0}.
		final Object[] array = new Object[1];
		if (PlatformInfo.isMac()) {
			array[0] = "meta";
			if (legacyMode) {
				array[0] = decode("");
			}
		} else {
			array[0] = "ctrl";
		}
		// Only values of keys that already exist are replaced, which is not a structural change to
		// the HashMap, so iterating its key set during the puts does not throw.
		for (final String s : (Set<String>) KeyBindings.bindings.keySet()) {
			KeyBindings.bindings.put(s, MessageFormat.format((String) KeyBindings.bindings.get(s), array));
			if (legacyMode) {
				break;
			}
		}
	}

	/**
	 * Returns null when the action has no binding or the string is not in KeyStroke's format.
	 */
	public static KeyStroke getKeyStroke(final String s) {
		return KeyStroke.getKeyStroke(getBinding(s));
	}

	/**
	 * Unknown names return null, because HashMap.get does.
	 */
	public static String getBinding(final String s) {
		return (String) KeyBindings.bindings.get(s);
	}

	// XOR with a repeating five-value key
	private static String decode(final String value) {
		final char[] array = value.toCharArray();
		final int length = array.length;
		for (int i = 0; i < length; ++i) {
			final int key;
			// The key byte is chosen by position modulo 5, so the five values repeat in order
			// along the string.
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
			// XOR with the same key is its own inverse, so applying decode twice gives back the
			// input.
			array[i] = (char) (array[i] ^ key);
		}
		return new String(array);
	}
}
