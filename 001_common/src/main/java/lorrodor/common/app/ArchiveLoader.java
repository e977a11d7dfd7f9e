/*
 * Loads a document from a zip archive. load opens the archive and asks the ResourceManager for a
 * ResourceLocator built with a new ItemStore tied to this loader. It then merges descriptor.xml
 * metadata and store.xml into that document and decodes images.zip into a map from entry name to
 * image. Finally it hands document.xml and that map to the subclass's parse, whose result becomes
 * the document's model. One ZipFile stays open in zipFile and is shared by load, openEntry and
 * openStream until close runs or a different file is opened. canLoad reads the descriptor through
 * its own short-lived ZipFile and records the format type and subtype.
 */
package lorrodor.common.app;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdom.Element;

import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.system.SystemInfo;
import lorrodor.common.exception.WrappedException;
import lorrodor.common.util.CipherFactory;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.util.ImageUtils;
import lorrodor.common.xml.AttributeReader;
import lorrodor.common.metadata.MetadataElement;
import lorrodor.common.metadata.MetadataReader;

public abstract class ArchiveLoader extends Registry implements ResourceLoader, Labels {

    protected static Logger log = LogManager.getLogger(unscramble(""));
    
    /**
     * Optional stream wrapper. When it is non-null, it wraps the store.xml stream and every nested
     * container stream opened by openStream2.
     */
    protected CipherFactory loader;
    /**
     * The one archive kept open between calls. openZip replaces it when another path is asked for,
     * and close releases it.
     */
    protected ZipFile zipFile;
    /**
     * Progress monitor from the latest load call. release advances it one step and does nothing
     * before any load.
     */
    protected ProgressMonitor resources;
    /**
     * type and subtype are set only by canLoad, from the descriptor's format element.
     */
    protected String type;
    protected String subtype;

    public ArchiveLoader(CipherFactory loader) {
        this.loader = loader;
    }

    /**
     * Can be called repeatedly. Clearing the field makes the next openZip open the archive again
     * instead of reusing a closed one.
     */
    public void close() throws IOException {
        if (zipFile != null) {
            zipFile.close();
        }
        zipFile = null;
    }

    /**
     * Reopens only when nothing is open or the requested path differs from the open archive's
     * name. The check compares File.getPath strings, so the same file reached through a different
     * path string is reopened. Errors from opening are printed, not thrown.
     */
    protected ZipFile openZip(File file) {
        if (zipFile == null || !file.getPath().equals(zipFile.getName())) {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
                zipFile = new ZipFile(file);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return zipFile;
    }

    public void release() {
        if (resources != null) {
            resources.step();
        }
    }

    /**
     * The order matters: metadata and store entries are merged into the document before parse
     * runs, so parse sees a filled-in document. Returns null, after an info log, when openZip
     * yields no archive. A failure while reading or parsing document.xml is printed to standard
     * output and rethrown as a WrappedException.
     */
    public ResourceLocator load(File file, ResourceManager manager,
                          ProgressMonitor pool) throws IOException {
        ResourceLocator document = null;
        resources = pool;
        ZipFile archive = openZip(file);
        if (archive != null) {
            document = manager.loadContent(file, new ItemStore(this));
            loadDescriptor(archive, document);
            loadDescriptorInto(archive, document);
            // Start time for the image-loading debug message, which is logged only when at least
            // one image was decoded.
            long meters = System.currentTimeMillis();
            HashMap imgCache = loadImages(archive);
            if (imgCache != null && !imgCache.isEmpty()) {
                log.debug(new StringBuffer().append(unscramble("")).append(System.currentTimeMillis() - meters).append(unscramble("")).toString());
            }
            try {
                // The stream is closed only after parse returns, so parse must not keep it for
                // later reads.
                InputStream stream = archive.getInputStream(new ZipEntry("document.xml"));
                Object doc = parse(stream, document, imgCache);
                stream.close();
                document.setModel(doc);
            } catch (Exception e) {
                e.printStackTrace(System.out);
                throw new WrappedException(e);
            }
        } else {
            if (log.isInfoEnabled()) {
                log.info(new StringBuffer().append(unscramble("")).append(file).toString());
            }
        }
        return document;
    }

    /**
     * An IOException while reading the descriptor is swallowed, leaving the document's metadata as
     * it was. A null result from MetadataReader also keeps the existing saver.
     */
    protected void loadDescriptor(ZipFile zipFile, ResourceLocator doc) {
        try {
            Element root = readDescriptorElement(zipFile);
            MetadataElement md = MetadataReader.updateFromElement(doc.ensureSaver(), root);
            if (md != null) {
                doc.setSaver(md);
            }
        } catch (IOException e) {
        }
    }

    public abstract Object parse(InputStream stream, ResourceLocator doc,
                                 Map cache) throws Exception;

    /**
     * Returns true only when descriptor.xml has a format child whose type attribute equals
     * getName(), ignoring case. type and subtype are recorded even when the answer is false.
     * Returns false when there is no descriptor root or no format element.
     */
    public boolean canLoad(File file) throws IOException {
        Element root = readDescriptor(file);
        if (root != null) {
            Element doc = root.getChild("format");
            if (doc != null) {
                type = doc.getAttributeValue("type");
                subtype = doc.getAttributeValue("subtype");
                return getName().equalsIgnoreCase(type);
            }
        }
        return false;
    }

    /**
     * Uses a separate ZipFile rather than the shared zipFile, so probing a file with canLoad does
     * not replace the archive a loaded document is using.
     */
    protected Element readDescriptor(File file) throws IOException {
        ZipFile zipFile = null;
        zipFile = new ZipFile(file);
        Element root = readDescriptorElement(zipFile);
        zipFile.close();
        return root;
    }

    /**
     * Returns null when descriptor.xml is absent, because ZipFile.getInputStream gives null for a
     * missing entry.
     */
    protected Element readDescriptorElement(ZipFile zipfile) throws IOException {
        Element root = null;
        InputStream stream = zipfile.getInputStream(new ZipEntry("descriptor.xml"));
        if (stream != null) {
            root = AttributeReader.readRootElement(stream);
            stream.close();
        }
        return root;
    }

    /**
     * Reads the nested images.zip entry by entry and keys each decoded image by its entry name.
     * Entries that decode to null are skipped. The map is empty when images.zip is absent. When
     * SystemInfo.testMode is set, the method returns at the first entry, so the map is empty as
     * well.
     */
    protected HashMap loadImages(ZipFile zipFile) throws IOException {
        boolean testing = SystemInfo.testMode;
        HashMap images = new HashMap();
        boolean useRaw = true;
        InputStream stream = zipFile.getInputStream(new ZipEntry("images.zip"));
        if (stream != null) {
            ZipInputStream zipStream = new ZipInputStream(stream);
            ZipEntry entry = zipStream.getNextEntry();
            while (entry != null) {
                if (testing) {
                    return images;
                }
                BufferedImage img = null;
                // Once the raw decoder fails, later entries are read with ImageIO
                if (useRaw) {
                    img = ImageUtils.readRawImage(zipStream);
                    // The entry whose raw decode failed is not read again with ImageIO outside
                    // test mode, so it stays out of the map. Only later entries use ImageIO.
                    if (img == null) {
                        useRaw = !useRaw;
                        if (testing) {
                            img = ImageIO.read(zipStream);
                        }
                    }
                } else {
                    img = ImageIO.read(zipStream);
                }
                if (img != null) {
                    images.put(entry.getName(), img);
                }
                // Skips whatever part of the entry the decoder left unread, so the next
                // getNextEntry starts at the following entry.
                zipStream.closeEntry();
                entry = zipStream.getNextEntry();
                if (testing) {
                    break;
                }
            }
            zipStream.close();
        }
        return images;
    }

    /**
     * Opens a named entry of the document's archive, passes it through loader when one is set, and
     * reads the result as a zip. Returns null when the entry does not exist.
     */
    protected ZipInputStream openStream2(ResourceLocator doc,
                                         String containerName) throws IOException {
        ZipInputStream zipStream = null;
        InputStream input = openEntry(doc, containerName);
        if (input != null) {
            if (loader != null) {
                input = loader.wrapInput(input);
            }
            zipStream = new ZipInputStream(input);
        }
        return zipStream;
    }

    /**
     * Goes through openZip with the document's target file, so asking for a different document's
     * entry replaces the shared archive. Returns null for a missing entry.
     */
    public InputStream openEntry(ResourceLocator doc,
                                 String entryName) throws IOException {
        InputStream stream = null;
        ZipFile archive = openZip(doc.getTargetFile());
        ZipEntry entry = archive.getEntry(entryName);
        if (entry != null) {
            stream = archive.getInputStream(entry);
        }
        return stream;
    }

    /**
     * Scans forward until an entry name matches exactly. It returns the ZipInputStream itself,
     * positioned at that entry, so reads yield only that entry's bytes. Returns null when no entry
     * matches. In test mode only the first entry is compared.
     */
    protected InputStream findEntry(ZipInputStream zip,
                                    String entryName) throws IOException {
        InputStream stream = null;
        ZipEntry entry = zip.getNextEntry();
        while (true) {
            if (entry != null) {
                if (entry.getName().equals(entryName)) {
                    stream = zip;
                    break;
                }
                entry = zip.getNextEntry();
                if (SystemInfo.testMode) {
                    break;
                }
            } else {
                break;
            }
        }
        return stream;
    }

    /**
     * Finds the container that the document's store assigns to the name, then finds the name
     * inside it. Returns null, with a debug log on a miss, when the container or entry is missing.
     * It also returns null, without a log, when the document has no store. Closing the returned
     * stream closes the whole nested zip stream.
     */
    public InputStream openStream(ResourceLocator doc, String name) throws IOException {
        InputStream stream = null;
        ItemStore store = doc.getStore();
        if (store != null) {
            ZipInputStream zip = openStream2(doc, store.getContainerName(name));
            if (zip != null) {
                stream = findEntry(zip, name);
            }
            if (stream == null) {
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuffer().append(unscramble("")).append(name).toString());
                }
            }
        }
        return stream;
    }

    /**
     * Reads store.xml, wrapped by loader when one is set, and passes its root element to the
     * document store's populateElement with a null second argument. When the entry is absent and
     * loader is null, nothing is read.
     */
    public void loadDescriptorInto(ZipFile file,
                                   ResourceLocator doc) throws IOException {
        InputStream stream = file.getInputStream(new ZipEntry("store.xml"));
        if (loader != null) {
            stream = loader.wrapInput(stream);
        }
        if (stream != null) {
            Element rootElement = AttributeReader.readRootElement(stream);
            if (rootElement != null) {
                doc.getStore().populateElement(rootElement, null);
            }
            stream.close();
        }
    }

    /**
     * getType and getSubtypeName return values from the most recent canLoad call, and null before
     * any such call.
     */
    public String getType() {
        return type;
    }

    public String getSubtypeName() {
        return subtype;
    }

    // Decodes an obfuscated string constant
    private static String unscramble(String m) {
        // Each char is XORed with one of five fixed keys, chosen by the char's index mod 5, so
        // applying the method twice returns the input.
        char[] str = m.toCharArray();
        int len = str.length;
        for (int i = 0; i < len; i++) {
            int j = i;
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 85;
                    break;
            }
            str[j] = (char) (str[j] ^ key);
        }
        return new String(str);
    }
}
