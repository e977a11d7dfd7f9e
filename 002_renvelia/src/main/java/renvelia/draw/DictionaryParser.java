package renvelia.draw;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class DictionaryParser {

	// the tokenizer for the current parse
	static TagTokenizer reader;

	public static Hashtable parse(InputStream data) throws IOException {
		reader = new TagTokenizer(data);
		return (Hashtable) parseValue(null);
	}

	/**
	 * Parse a value (list or string). Root should not be null while
	 * recursively calling parseValue else the "end" may be matched to the
	 * "begin" keys, thus we pass the root key value through.
	 * 
	 * @param rootKey
	 *            the key of the enclosing tag, or null at the top level
	 * @return the text, the table of nested values, or null if empty
	 * @throws IOException
	 *             if reading the input fails
	 */
	private static Object parseValue(String rootKey) throws IOException {
		Hashtable values = null;
		String key = null;

		for (;;) {
			reader.next();

			int tokenType = reader.getTokenType();
			if (tokenType == TagTokenizer.TOKEN_START_TAG) {
				if (values == null)
					values = new Hashtable();

				key = reader.getText();
				if (rootKey == null)
					rootKey = key;

				Object value = parseValue(key);
				// the nested value has consumed its end tag
				tokenType = TagTokenizer.TOKEN_END_TAG;
				if (value != null)
					values.put(key, value);
			} else if (tokenType == TagTokenizer.TOKEN_TEXT) {
				String text = reader.getText();
				reader.next(); // end tag
				reader.getText(); // skip end props
				return text;
			} else if (tokenType == TagTokenizer.TOKEN_END_TAG) {
				key = reader.getText();
			}
			if ((tokenType == TagTokenizer.TOKEN_END_TAG && rootKey
					.equals(key))
					|| tokenType == TagTokenizer.TOKEN_END) {
				if (values != null && values.isEmpty())
					values = null;
				return values;
			}
		}
	}
}
