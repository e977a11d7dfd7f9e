package lorrodor.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encrypts short texts (such as stored secrets) into printable strings and back.
 */
public final class StringCipher {

    private static final CipherFactory CIPHER =
            new CipherFactory("lorrodor.common.StringCipher".getBytes(StandardCharsets.UTF_8));

    private StringCipher() {
    }

    /**
     * @param text Plain text, may be null or empty
     * @return Encrypted text in Base64, or the argument itself if null or empty
     */
    public static String encryptText(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            EncryptedOutputStream out = CIPHER.wrapOutput(bytes);
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.finish();
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @param text Text made by encryptText, may be null or empty
     * @return Plain text, or the argument itself if null or empty
     */
    public static String decryptText(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        try {
            InputStream in = CIPHER.wrapInput(new ByteArrayInputStream(Base64.getDecoder().decode(text)));
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
