/*
 * Splits an input stream into tokens of four kinds: start tags, end tags, text (plain or
 * double-quoted with backslash escapes) and end of input. The constructor reads one character
 * ahead into current, and each readToken call consumes one token, leaving the character after it
 * in current for the next call. Callers alternate readToken with getType, getText or getInt, which
 * only read the type and buffer set by the last call. With lenient set, unquoted text stops at
 * whitespace instead of at the next '<'.
 */
package lorrodor.common.codec;

import java.io.IOException;
import java.io.InputStream;

import lorrodor.common.xml.AttributeReader;

/**
 * Class implementing a parser for quasi-XML input files.
 */
public class XmlTokenizer {
    /**
     * Token kinds returned by getType; before the first readToken call type is 0, which matches
     * none of them.
     */
    public static final int TYPE_EOF = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_START_TAG = 3;
    public static final int TYPE_END_TAG = 4;
    InputStream input;
    /**
     * One-character lookahead holding the next unread value from input, or -1 at end of stream.
     */
    int current;
    int type;
    /**
     * Reused for every token and cleared at the start of each readToken; getText builds a new
     * String from it.
     */
    StringBuffer buffer;
    boolean lenient;

    public XmlTokenizer(InputStream stream) throws IOException {
        this(stream, false);
    }

    public XmlTokenizer(InputStream stream, boolean lenient) throws IOException {
        input = stream;
        buffer = new StringBuffer(1024);
        this.lenient = lenient;
        // Primes the lookahead so readToken can inspect the first character before consuming it.
        current = input.read();
    }

    public final int getType() {
        return type;
    }

    public final String getText() {
        return buffer.toString();
    }

    /**
     * Parses the current text as a decimal int and returns 0 when it does not parse, so "42" gives
     * 42 and "4x" gives 0.
     */
    public final int getInt() {
        int result = 0;

        try {
            result = Integer.parseInt(getText());
        } catch (Exception e) {
        }

        return result;
    }

    public final boolean textMatchesKeyword() {
        return getText().equals(xorString(""));
    }

    public final void readToken() throws IOException {
        boolean mustbreak = AttributeReader.disabled;
        type = TYPE_TEXT;
        buffer.setLength(0);
        do {
            // Skips leading spaces, newlines, carriage returns and tabs before the token kind is
            // chosen.
            if (current == ' ' || current == '\n' || current == '\r' || current == '\t') {
                current = input.read();
                if (mustbreak) {
                    break;
                } else {
                    continue;
                }
            }
            break;
        } while (true);
        do {
            if (current == -1) {
                type = TYPE_EOF;
                break;
            }
            if (current == '<') {
                current = input.read();

                // A '/' right after '<' marks an end tag and is not kept, so "</item>" gives
                // END_TAG "item" while "<item id=1>" gives START_TAG "item id=1".
                if (current == '/') {
                    type = TYPE_END_TAG;
                    current = input.read();
                } else {
                    type = TYPE_START_TAG;
                }

                do {
                    if (current != '>' && current != -1) {
                        buffer.append((char) current);
                        current = input.read();
                        if (mustbreak) {
                            break;
                        }
                        if (mustbreak) {
                            buffer.append((char) current);
                            current = input.read();
                        }
                        if (mustbreak) {
                            break;
                        } else if (true) {
                            continue;
                        }
                    }
                    // Consumes the closing '>' so the next token starts right after the tag.
                    current = input.read();
                    break;
                } while (true);
                break;
            }
            // A quoted token is TEXT without its quotes and keeps any '<' or whitespace inside, so
            // "x <y>" in quotes is one token.
            if (current == '"') {
                current = input.read();
                do {
                    if (current == '"' || current == -1) {
                        break;
                    }
                    // Known escapes turn \\, \n, \r and \" into a backslash, newline, carriage
                    // return and quote.
                    if (current == '\\') {
                        current = input.read();
                        // unknown escapes are dropped
                        switch (current) {
                            case '\\':
                                buffer.append('\\');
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
                        }
                    } else {
                        buffer.append((char) current);
                    }
                    current = input.read();
                    if (mustbreak) {
                        break;
                    }
                } while (true);
                current = input.read();
                break;
            }
            if (lenient) {
                // lenient text ends at the next whitespace
                do {
                    if (current == ' ' || current == '\n' || current == '\r' || current == '\t' || current == -1) {
                        break;
                    } else {
                        buffer.append((char) current);
                        current = input.read();
                        if (mustbreak) {
                            break;
                        }
                    }
                } while (true);
                break;
            }

            // Plain text runs up to the next '<', which stays in current for the next call, so "ab
            // <c>" yields text "ab" and then START_TAG "c".
            while (current != '<' && current != -1) {
                buffer.append((char) current);
                current = input.read();
                if (mustbreak) {
                    break;
                }
            }
        } while (false);

        // Trims trailing whitespace by scanning back to the last other character; if every
        // character is whitespace, as in a quoted "  ", nothing is cut.
        for (int index = buffer.length() - 1; index >= 0; index--) {
            char c = buffer.charAt(index);

            if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
                if (true) {
                    continue;
                }
            }

            buffer.setLength(index + 1);
            break;
        }
    }

    /**
     * XORs each character with a key picked by its index modulo 5, so index 7 uses case 2;
     * applying it twice returns the input.
     */
    private static String xorString(String text) {
        char[] arr = text.toCharArray();

        for (int i = 0; i < arr.length; i++) {
            int key = 0;

            switch (i % 5) {
                case 0: key = 118; break;
                case 1: key = 87; break;
                case 2: key = 58; break;
                case 3: key = 70; break;
                default: key = 80; break;
            }

            arr[i] = (char) (arr[i] ^ key);
        }

        return new String(arr);
    }
}
