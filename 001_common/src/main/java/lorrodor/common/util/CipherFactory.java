package lorrodor.common.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts streams with a key given as bytes (AES in CBC mode; key and
 * initial vector are taken from the SHA-256 digest of the key bytes).
 */
public class CipherFactory {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    /**
     * @param keyBytes Key material, of any length
     */
    public CipherFactory(byte[] keyBytes) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(keyBytes);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        key = new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES");
        iv = new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32));
    }

    /**
     * @param in Encrypted stream
     * @return Stream that reads the decrypted bytes of the given stream
     */
    public InputStream wrapInput(InputStream in) {
        return new CipherInputStream(in, createCipher(Cipher.DECRYPT_MODE));
    }

    /**
     * @param out Target stream
     * @return Stream that writes encrypted bytes to the given stream; call finish() when done
     */
    public EncryptedOutputStream wrapOutput(OutputStream out) {
        return new EncryptedOutputStream(out, createCipher(Cipher.ENCRYPT_MODE));
    }

    private Cipher createCipher(int mode) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, key, iv);
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
