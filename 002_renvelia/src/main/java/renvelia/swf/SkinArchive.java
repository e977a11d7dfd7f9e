/*
 * Wraps a skin stored as a ZIP archive. The constructor opens the archive and reads
 * skin.properties for the skin's name and its margin and padding insets. The icons are decoded
 * lazily from PNG entries and cached. The open methods return streams for named SWF and HTML
 * entries. These streams return null when an entry is absent. A static abortRequested flag is
 * shared across the package, and long-running loops in FilePacker and MovieLoader read it. close
 * releases the archive, after which streams from it can no longer be read.
 */
package renvelia.swf;

import java.awt.Insets;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.util.StreamUtils;

public class SkinArchive {
    private static final Logger log = LogManager.getLogger(decodeText(""));

    public static final String resourceBase = "";
    private static final String propertiesPath = "";
    private static final String iconPath = "";
    private static final int defaultSize = 16;

    private ZipFile zip;
    private String name;
    private Icon icon;
    private Icon altIcon;

    /**
     * Both insets are filled from skin.properties in readProperties, with 0 for any missing side.
     */
    private Insets marginInsets;
    private Insets paddingInsets;
    /**
     * Shared by every instance and read by other classes; each reader copies it once at the start
     * of its method, so later changes are not seen by a call already running.
     */
    public static boolean abortRequested;

    public SkinArchive(String skinPath) throws IOException {
        this(new File(skinPath));
    }

    public SkinArchive(File skinResource) throws IOException {
        zip = new ZipFile(skinResource);
        readProperties();
    }

    public ZipFile getZip() {
        return zip;
    }

    public void close() {
        try {
            zip.close();
        } catch (IOException e) {
            log.error(decodeText("") + name, e);
        }
    }

    private void readProperties() throws IOException {
        // The archive must contain skin.properties, since the constructor reads it at once and has
        // no fallback.
        ZipEntry zipEntry = zip.getEntry("skin.properties");
        InputStream propertyStream = zip.getInputStream(zipEntry);

        Properties properties = new Properties();
        properties.load(propertyStream);
        propertyStream.close();

        // Null when the properties do not define a name; close and the icon warnings append this
        // value to their messages.
        name = properties.getProperty("name");

        marginInsets = new Insets(0, 0, 0, 0);
        marginInsets.top = readIntProperty(properties, "margin.top", 0);
        marginInsets.bottom = readIntProperty(properties, "margin.bottom", 0);
        marginInsets.left = readIntProperty(properties, "margin.left", 0);
        marginInsets.right = readIntProperty(properties, "margin.right", 0);

        paddingInsets = new Insets(0, 0, 0, 0);
        paddingInsets.top = readIntProperty(properties, "padding.top", 0);
        paddingInsets.bottom = readIntProperty(properties, "padding.bottom", 0);
        paddingInsets.left = readIntProperty(properties, "padding.left", 0);
        paddingInsets.right = readIntProperty(properties, "padding.right", 0);
    }

    /**
     * Get the skin's name
     *
     * @return The skin's name
     */
    public String getName() {
        return name;
    }

    public Insets getMargin() {
        return marginInsets;
    }

    public Insets getPadding() {
        return paddingInsets;
    }

    public Icon loadIcon() {
        // The result is cached only on success. A missing entry or a decode failure leaves the
        // field null, so the next call tries again.
        if (icon == null) {
            InputStream inputStream = null;
            try {
                inputStream = openEntry("icon.png");
                if (inputStream != null) {
                    ByteArrayInputStream copyArrayStream = StreamUtils.toByteArrayStream(inputStream);
                    // For a ByteArrayInputStream, available() equals the bytes left, so the array
                    // receives the whole image in a single read.
                    byte[] skinIconBytes = new byte[copyArrayStream.available()];
                    copyArrayStream.read(skinIconBytes);
                    icon = new ImageIcon(skinIconBytes);
                }
            } catch (Exception ex) {
                // Failures are logged as warnings and the method returns null instead of throwing.
                log.warn(decodeText("") + name, ex);
            } finally {
                StreamUtils.closeQuietly(inputStream);
            }
        }
        return icon;
    }



    public Icon loadIconCopy() {
        if (altIcon == null) {
            InputStream inputStream = null;

            try {
                inputStream = openEntry("icon_small.png");
                if (inputStream != null) {
                    ByteArrayInputStream copyArrayStream = StreamUtils.toByteArrayStream(inputStream);
                    byte[] skinIconBytes = new byte[copyArrayStream.available()];
                    copyArrayStream.read(skinIconBytes);
                    altIcon = new ImageIcon(skinIconBytes);
                }
            } catch (Exception ex) {
                log.warn(decodeText("") + name, ex);
            } finally {
                StreamUtils.closeQuietly(inputStream);
            }
        }
        return altIcon;
    }

    public boolean hasCaption() {
        // Only checks that the entry exists, without opening it.
        return zip.getEntry("caption.swf") != null;
    }

    public InputStream openFrameStream() {
        return openEntry("frame.swf");
    }

    public InputStream openCustomFrameStream() {
        return openEntry("frame_custom.swf");
    }

    public InputStream openPreviewStream() {
        return openEntry("preview.swf");
    }

    public InputStream openPlayerStream(){
        return openEntry("player.swf");
    }

    public InputStream openExtraStream(){
        return openEntry("extra.swf");
    }

    public InputStream openOverlayStream(){
        return openEntry("overlay.swf");
    }

    public InputStream openCaptionStream(){
        return openEntry("caption.swf");
    }

    public InputStream openHeader(){
        return openEntry("header.html");
    }

    public InputStream openSimpleHeader(){
        return openEntry("header_simple.html");
    }

    public InputStream openFooter(){
        return openEntry("footer.html");
    }

    public InputStream openSimpleFooter(){
        return openEntry("footer_simple.html");
    }

    /**
     * Returns null for a null name, a missing entry or an I/O error, which is logged. A non-null
     * stream belongs to the caller, who must close it.
     */
    private InputStream openEntry(String entryName) {
        if (entryName == null) {
            return null;
        }
        InputStream inputStream = null;
        try {
            ZipEntry entry = zip.getEntry(entryName);
            if (entry != null) {
                inputStream = zip.getInputStream(entry);
            }
        } catch (IOException e) {
            log.error(e);
        }
        return inputStream;
    }

    private int readIntProperty(Properties properties, String key, int defaultValue) {
        String val = properties.getProperty(key);
        if (val == null) return defaultValue;
        // A value that is present but not an integer throws NumberFormatException, which
        // propagates out of the constructor.
        int result = Integer.parseInt(val);
        return result;
    }


    /**
     * XORs each character with a five-character key repeated by index modulo 5, the same scheme as
     * the other classes with a different key.
     */
    private static String decodeText(String input) {
        char []chars = input.toCharArray();
        for (int i=0, l=chars.length; i<l; i++) {
            chars[i] ^= (i%5)==0?'\031':(i%5)==1?'\032':(i%5)==2?'u':(i%5)==3?'\024':',';
        }
        return new String(chars);
    }
}
