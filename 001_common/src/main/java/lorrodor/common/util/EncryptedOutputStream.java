package lorrodor.common.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Output stream that encrypts what is written to it. finish() writes the last block
 * and leaves the underlying stream open; close() finishes and closes it.
 */
public class EncryptedOutputStream extends FilterOutputStream {

    private final Cipher cipher;
    private boolean finished;

    public EncryptedOutputStream(OutputStream out, Cipher cipher) {
        super(out);
        this.cipher = cipher;
    }

    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        if (finished) {
            throw new IOException("Stream already finished");
        }
        byte[] encrypted = cipher.update(b, off, len);
        if (encrypted != null) {
            out.write(encrypted);
        }
    }

    /**
     * Write the final encrypted block without closing the underlying stream.
     * @throws IOException If writing fails
     */
    public void finish() throws IOException {
        if (finished) {
            return;
        }
        finished = true;
        try {
            out.write(cipher.doFinal());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        out.flush();
    }

    public void close() throws IOException {
        finish();
        out.close();
    }
}
