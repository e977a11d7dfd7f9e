package renvelia.activation;

/**
 * Hides short texts (the licence holder and code in the licence file, the
 * holder stored in a project) by mixing each character with a key. The text
 * keeps its length and each character stays within seven bits, as the licence
 * file stores one byte per character.
 */
public final class StringCipher {
	private static final String defaultKey = "renvelia";

	private StringCipher() {
	}

	public static String encrypt(String text, String key) {
		return mix(text, key);
	}

	public static String decrypt(String text, String key) {
		return mix(text, key);
	}

	private static String mix(String text, String key) {
		if (text == null) {
			return null;
		}
		String k = key == null || key.length() == 0 ? defaultKey : key;
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (k.charAt(i % k.length()) & 0x1f));
		}
		return new String(chars);
	}
}
