package lorrodor.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers shared by the common and application code.
 */
public final class StreamUtils {

    private static final int BUFFER_SIZE = 8192;

    private StreamUtils() {
    }

    /**
     * Copy everything from the input to the output stream. Neither stream is closed.
     * @param in Source
     * @param out Target
     * @return Number of bytes copied
     * @throws IOException If reading or writing fails
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[BUFFER_SIZE];
        long total = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            total += n;
        }
        return total;
    }

    /**
     * Close a stream, reader or writer, ignoring null and any error.
     * @param c Object to close
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Read a stream to its end into memory. The stream is not closed.
     * @param in Source
     * @return A stream over the bytes read
     * @throws IOException If reading fails
     */
    public static ByteArrayInputStream toByteArrayStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * @param in Stream
     * @return A stream over all of its bytes held in memory: a reset rewinds it, also after a close,
     *         and available() counts every byte. The input is read to its end and closed.
     * @throws IOException If reading fails
     */
    public static InputStream toMarkableStream(InputStream in) throws IOException {
        if (in == null || in instanceof ByteArrayInputStream) {
            return in;
        }
        try {
            return toByteArrayStream(in);
        } finally {
            in.close();
        }
    }
}
