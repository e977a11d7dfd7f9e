/*
 * Wraps a Writer and escapes characters beyond Latin-1 on the way out: characters up to 0xFF pass
 * through unchanged, and higher ones are written as a backslash, a 'u' and four lowercase hex
 * digits. writeChar puts a single character into a one-element array so that it goes through the
 * same escaping overload.
 */
package renvelia.translation;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

class EscapingWriter extends FilterWriter {

    public EscapingWriter(final Writer oo) {
        super(oo);
    }

    public void writeChar(final char chr) throws IOException {
        final char[] carr = new char[1];
        carr[0] = chr;
        this.write(carr, 0, 1);
    }

    public void write(final char[] arr, final int offset, final int length) throws IOException {
        final boolean sup = QTranslator.suppressed;
        for (int i = offset; i < offset + length; i++) {
            if (arr[i] <= 0xFF) {
                this.out.write(arr[i]);
                if (sup) {
                    break;
                }
                continue;
            }
            // characters above 0xFF are written as \\uXXXX escapes
            this.out.write((byte) '\\');
            this.out.write((byte) 'u');
            // The hex digits are built reversed so that zero padding can be appended at the end,
            // then read back from index 3 down to 0. Example: 0x3A9 gives "3a9", which reversed is
            // "9a3" and padded is "9a30", so it is emitted as 0, 3, a, 9.
            final String hex = Integer.toHexString(arr[i]);
            final StringBuffer sb = new StringBuffer(hex);
            sb.reverse();
            final int padding = 4 - sb.length();
            for (int j = 0; j < padding; j++) {
                sb.append('0');
                if (sup) {
                    break;
                }
            }
            for (int j = 0; j < 4; j++) {
                this.out.write(sb.charAt(3 - j));
                if (sup) {
                    break;
                }
            }
            if (sup) {
                break;
            }
        }
    }
}
