/*
 * Writes a packed copy of a source file into a target directory by copying a stub resource from
 * Localizer and then the source bytes into one output. packWithHeader streams to disk and appends
 * a little-endian trailer of the seed and the source length. copyPacked writes only the stub and
 * the source. packWithChecksum builds the whole output in memory with a big-endian trailer of
 * length then seed, and hands it with a second resource to MacFileWriter.
 */
package renvelia.swf;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.StreamUtils;
import lorrodor.common.util.mac.MacFileWriter;

public class FilePacker {
    private static final String suffix = "";
    private static final String prefix = "";
    private static final String separator = "";
    private static final String label = "";
    private static final String marker = "";
    private static final String tag = "";
    private static final String key = "";
    /**
     * Written into the trailer by packWithHeader (first int) and packWithChecksum (second int); it
     * is not final, so reassigning it changes every later output.
     */
    private static int checksumSeed = -99470250;

    public static void packWithHeader(File plainSource, String targetDirectory, String baseName) throws IOException {
        // The abort flag is sampled once here, so setting SkinArchive.abortRequested while this
        // call runs has no effect on it.
        boolean abort = SkinArchive.abortRequested;

        InputStream inputStream = null;
        FileInputStream bufferedInputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            File packedOutput = new File(targetDirectory, baseName + decodeText(""));
            fileOutputStream = new FileOutputStream(packedOutput);
            inputStream = Localizer.getInstance().openStream(decodeText(""));
            bufferedInputStream = new FileInputStream(plainSource);
            // The stub must be copied first so that the source bytes and the trailer follow it in
            // the output.
            StreamUtils.copy(inputStream, fileOutputStream);
            StreamUtils.copy(bufferedInputStream, fileOutputStream);

            // Only two ints are put, so flip sets the limit to 8 and the loop writes eight bytes
            // of the sixteen allocated; for a 1000-byte source the length part is E8 03 00 00.
            ByteBuffer metadataBuffer = ByteBuffer.allocateDirect(16);
            metadataBuffer.order(ByteOrder.LITTLE_ENDIAN);
            metadataBuffer.putInt(checksumSeed);
            metadataBuffer.putInt((int) plainSource.length());
            metadataBuffer.flip();

            for (int i = 0; i < metadataBuffer.limit(); ++i) {
                fileOutputStream.write(metadataBuffer.get());
                // If abort was set on entry, the method returns after the first trailer byte; the
                // finally block still closes all three streams.
                if (abort) return;
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, so this method never passes an exception to
            // its caller and may leave a partial file behind.
            System.out.println(e);
        } finally {
            StreamUtils.closeQuietly(inputStream);
            StreamUtils.closeQuietly(bufferedInputStream);
            StreamUtils.closeQuietly(fileOutputStream);
        }
    }

    public static void copyPacked(File plainSource, String targetDirectory, String baseName) throws IOException {
        InputStream inputStream = null;
        FileInputStream bufferedInputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            File packedOutput = new File(targetDirectory, baseName + decodeText(""));
            fileOutputStream = new FileOutputStream(packedOutput);
            inputStream = Localizer.getInstance().openStream(decodeText(""));
            bufferedInputStream = new FileInputStream(plainSource);
            StreamUtils.copy(inputStream, fileOutputStream);
            StreamUtils.copy(bufferedInputStream, fileOutputStream);
        } finally {
            StreamUtils.closeQuietly(inputStream);
            StreamUtils.closeQuietly(bufferedInputStream);
            StreamUtils.closeQuietly(fileOutputStream);
        }
    }

    public static void packWithChecksum(File plainSource, String targetDirectory, String baseName) throws IOException {
        InputStream inputStream = null;
        InputStream inputStream2 = null;
        FileInputStream bufferedInputStream = null;
        DataOutputStream dataOutputStream = null;

        try {

            // targetDirectory is joined to baseName with no separator, so it must already end with
            // one for the file to land inside that directory.
            StringBuffer sb = new StringBuffer(targetDirectory);
            sb.append(baseName);
            sb.append(decodeText(""));
            File packedOutput = new File(sb.toString());
            ByteArrayOutputStream packedOutputStream = new ByteArrayOutputStream();
            inputStream = Localizer.getInstance().openStream(decodeText(""));
            bufferedInputStream = new FileInputStream(plainSource);
            StreamUtils.copy(inputStream, packedOutputStream);
            StreamUtils.copy(bufferedInputStream, packedOutputStream);
            // DataOutputStream writes big-endian and puts the length before the seed, the reverse
            // of packWithHeader's trailer.
            dataOutputStream = new DataOutputStream(packedOutputStream);
            dataOutputStream.writeInt((int) plainSource.length());
            dataOutputStream.writeInt(checksumSeed);
            dataOutputStream.flush();
            inputStream2 = Localizer.getInstance().openStream(decodeText(""));
            ByteArrayOutputStream plainOutputStream = new ByteArrayOutputStream();
            StreamUtils.copy(inputStream2, plainOutputStream);
            plainOutputStream.flush();

            byte buffer1[] = packedOutputStream.toByteArray();
            byte buffer2[] = plainOutputStream.toByteArray();
            new MacFileWriter(baseName, packedOutput).write(buffer1, buffer2, 1095782476, 1179662648, (short) 0);
        } finally {
            StreamUtils.closeQuietly(inputStream);
            StreamUtils.closeQuietly(inputStream2);
            StreamUtils.closeQuietly(bufferedInputStream);
            StreamUtils.closeQuietly(dataOutputStream);
        }
    }

    /**
     * XORs each character with one of five key characters chosen by index modulo 5, so the key
     * repeats every five characters; index 7, for example, uses the third key character.
     */
    private static String decodeText(String input) {
        char[] chars = input.toCharArray();
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= (i % 5) == 0 ? (char) '5' : (i % 5) == 1 ? (char) 'u' : (i % 5) == 2 ? (char) 'J' : (i % 5) == 3 ? (char) 'b' : (char) '<';
        }
        return new String(chars);
    }

}
