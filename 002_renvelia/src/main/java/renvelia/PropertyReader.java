/*
 * Read-only view over a Properties object, with a check that a key's value equals one fixed
 * decoded string.
 */
package renvelia;

import java.util.Properties;

public class PropertyReader {
	private Properties properties;

	public PropertyReader(Properties proppertiesParam) {
		properties = proppertiesParam;
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public boolean isPropertyTrue(String key) {
		// equals is called on the decoded constant, so a missing key, for which getProperty
		// returns null, gives false.
		return decode("").equals(getProperty(key));
	}
	
	// XOR-decodes an obfuscated string literal
	private static String decode(String value) {
		char baseLine[] = value.toCharArray();
		final int baseArray[] = { 50, 116, 17, 80, 8 };
		for (int index = 0, len = baseLine.length; index < len; index++) {
			int c = baseLine[index] ^ baseArray[index % 5];
			baseLine[index] = (char) c;
		}
		return new String(baseLine);
	}
}
