package renvelia.draw;

import java.io.IOException;
import java.io.InputStream;

/**
 * TagTokenizer is a simple tokenizer for tag delimited text.
 */
public class TagTokenizer {

	/** The token index representing the end of the input */
	public static final int TOKEN_END = 1;
	/** The token index representing text */
	public static final int TOKEN_TEXT = 2;
	/** The token index representing the start of a tag */
	public static final int TOKEN_START_TAG = 3;
	/** The token index representing the end of a tag */
	public static final int TOKEN_END_TAG = 4;

	/** Input source */
	InputStream input;
	/** The current character */
	int current;
	/** The current output buffer */
	StringBuffer buffer;
	/** The current token type */
	int tokenType;
	/** The boolean specifying whether to collapse whitespace */
	boolean collapseWhitespace;

	/**
	 * Creates a tag tokenizer instance for the given stream. Whitespace inside
	 * text is preserved.
	 * 
	 * @param input
	 *            the input stream for the input source
	 * @throws IOException
	 *             if there is an exception parsing the value
	 */
	public TagTokenizer(InputStream input) throws IOException {
		this(input, false);
	}

	/**
	 * Creates a tag tokenizer instance for the given stream.
	 * 
	 * @param data
	 *            the input stream for the input source
	 * @param collapseWhitespace
	 *            true to end text tokens at the first whitespace character
	 * @throws IOException
	 *             if there is an exception parsing the value
	 */
	public TagTokenizer(InputStream data, boolean collapseWhitespace)
			throws IOException {
		input = data;
		buffer = new StringBuffer(1024);
		this.collapseWhitespace = collapseWhitespace;
		current = input.read();
	}

	/**
	 * Returns the current token type.
	 * 
	 * @return the current token type
	 */
	public final int getTokenType() {
		return tokenType;
	}

	/**
	 * Returns the text from the current token.
	 * 
	 * @return the text for the current token
	 */
	public final String getText() {
		return buffer.toString();
	}

	/**
	 * return parsed tag content as an int (0 if not an int)
	 */
	public final int getInt() {
		int value = 0;
		try {
			value = Integer.parseInt(getText());
		} catch (Exception e) {
			// not an Integer
		}
		return value;
	}

	public final boolean isEmptyText() {
		return getText().equals(decode(""));
	}

	/**
	 * Reads the next token.
	 * 
	 * @throws IOException
	 *             if there is an exception parsing the value
	 */
	public final void next() throws IOException {
		tokenType = TOKEN_TEXT;
		buffer.setLength(0);

		// consume spaces
		do {
			if (current != ' ' && current != '\n' && current != '\r'
					&& current != '\t')
				break;
		} while ((current = input.read()) != -1);

		switch (current) {
		case -1:
			tokenType = TOKEN_END;
			break;
		case '<': {
			current = input.read();
			if (current == '/') {
				tokenType = TOKEN_END_TAG;
				current = input.read();
			} else {
				tokenType = TOKEN_START_TAG;
			}
			for (;;) {
				if (current == -1) {
					break;
				} else if (current == '>') {
					current = input.read();
					break;
				} else {
					buffer.append((char) current);
					current = input.read();
				}
			}
			break;
		}
		case '"': {
			current = input.read();
			while (current != '"' && current != -1) {
				if (current == '\\') {
					current = input.read();
					switch (current) {
					default:
						break;
					case 'n':
						buffer.append('\n');
						break;
					case 'r':
						buffer.append('\r');
						break;
					case '"':
						buffer.append('"');
						break;
					case '\\':
						buffer.append('\\');
					}
				} else
					buffer.append((char) current);
				current = input.read();
			}
			current = input.read();
			break;
		}
		default:
			if (collapseWhitespace) {
				do {
					if (current == ' ' || current == -1)
						break;
					if (current == '\t' || current == '\n' || current == '\r')
						break;
					buffer.append((char) current);
					current = input.read();
				} while (true);
			} else {
				while (current != '<' && current != -1) {
					buffer.append((char) current);
					current = input.read();
				}
			}
		}

		// trim trailing whitespace
		int count = buffer.length() - 1;
		while (count >= 0) {
			char c = buffer.charAt(count);
			if (c != ' ' && c != '\n' && c != '\r' && c != '\t') {
				buffer.setLength(count + 1);
				break;
			}
			count--;
		}
	}

	private static String decode(String ciphertext)
	{
		char[]c=ciphertext.toCharArray();
		for(int i=0;i<c.length;i++)
		{
			int mask;
			switch(i%5)
			{
				case 0: mask=67; break;
				case 1: mask=86; break;
				case 2: mask=22; break;
				case 3: mask=46; break;
				default: mask=106; break;
			}
			c[i]=(char)(c[i]^mask);
		}
		return new String(c);
	}
}
