/*
 * Writes a resource document into a zip archive as a fixed sequence of entries: an uncompressed
 * descriptor, the document XML, a nested zip of images gathered while the document is written, the
 * store XML, and then one entry per tracked container. save installs the progress monitor and
 * owner, then hands off to exportToFile, which runs the stages in order and maps them onto a 0 to
 * 100 progress range. Subclasses supply writeAll, which may fill the image map, and getFormatName,
 * which is recorded in the descriptor. A container is either rewritten item by item, through the
 * cipher factory's wrapper when one is set, or copied unchanged from the archive the store was
 * loaded from. writeImages and writeEntries call progress without a null check, so progress must
 * be set first, as save does.
 */
package lorrodor.common.app;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.system.SystemInfo;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.xml.AttributeReader;
import lorrodor.common.metadata.MetadataElement;
import lorrodor.common.metadata.MetadataReader;
import lorrodor.common.util.CipherFactory;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.util.EncryptedOutputStream;
import lorrodor.common.util.ImageUtils;
import lorrodor.common.util.StreamUtils;
import lorrodor.common.progress.ProgressModel;
import lorrodor.common.resource.SvgSource;
import lorrodor.common.resource.ImageResource;

public abstract class AbstractArchiveWriter extends Registry implements ResourceExporter, Labels {

    private static Logger log = LogManager.getLogger(decode(""));

    /**
     * Set by save and shared by every stage; a null controller passed to save is replaced with a
     * ProgressModel.
     */
    protected ProgressMonitor progress;
    /**
     * When non-null, store.xml and each container's nested zip are written through its wrapOutput
     * stream; when null, they are written as plain bytes.
     */
    protected CipherFactory cipherFactory;

    public AbstractArchiveWriter(final CipherFactory c) {
        cipherFactory = c;
    }

    public boolean save(final ResourceLocator d, final File f,
                        final ProgressMonitor controller) throws IOException {
        progress = controller;
        // The owner is set before export begins, so every writing method runs with it already in
        // place.
        setOwner(d);
        if (progress == null) progress = new ProgressModel();
        return exportToFile(d, f);
    }

    /**
     * Each stage after the descriptor runs only while ok is still true, and the stages report
     * progress at 10, 30 and 50, with the container loop filling 50 to 100. Returns false, writing
     * nothing, when the parent directory is not writable.
     */
    protected boolean exportToFile(final ResourceLocator d, final File toExport) throws IOException {
        progress.setIndeterminate(false);
        progress.setMinimum(0);
        progress.setMaximum(100);
        final Map images = new HashMap();
        final long mills = System.currentTimeMillis();
        boolean ok = true;
        final ItemStore store = d.getStore();
        if (!toExport.getParentFile().canWrite()) {
            log.warn(decode("") + toExport.getParentFile() + decode(""));
            return false;
        }
        if (!toExport.exists()) toExport.createNewFile();
        final ZipOutputStream out = new ZipOutputStream(new FileOutputStream(toExport));
        try {
            // Tracking starts before any entry is written, and the finally block stops it and
            // closes the zip even when a stage throws.
            store.startTracking();
            ok = writeStoredEntry(d, out);
            progress.setValue(10);
            if (ok) {
                out.putNextEntry(new ZipEntry("document.xml"));
                ok = writeAll(d, out, images);
                out.closeEntry();
            }
            progress.setValue(30);
            // Images are written only when writeAll put at least one entry into the map.
            if (ok && images != null && !images.isEmpty()) {
                final long msec = System.currentTimeMillis();
                out.putNextEntry(new ZipEntry("images.zip"));
                ok = writeImages(images, out);
                out.closeEntry();
                log.info(decode("") +
                    (System.currentTimeMillis() - msec) + decode(""));
            }
            progress.setValue(50);
            // writeEntries casts its stream to ZipOutputStream, which holds here because out is
            // the archive itself.
            if (ok) ok = writeEntries(d, out);
            progress.setValue(100);
        } finally {
            store.stopTracking();
            out.close();
        }
        log.info(decode("") +
            (System.currentTimeMillis() - mills) + decode(""));
        return ok;
    }

    // Put the resource XML in the zip
    protected boolean writeStoredEntry(final ResourceLocator d,
            final ZipOutputStream out) throws IOException {
        // The whole descriptor is buffered in memory because a STORED entry needs its size,
        // compressed size and CRC before putNextEntry; ZipOutputStream rejects a stored entry
        // without them. For a 1200-byte descriptor, size and compressed size are both 1200.
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final boolean ok = writeDocument(d, bos);
        if (ok) {
            final byte[] buf = bos.toByteArray();
            final CRC32 crc = new CRC32();
            crc.update(buf);
            final ZipEntry entry = new ZipEntry("descriptor.xml");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(buf.length);
            entry.setCompressedSize(buf.length);
            entry.setCrc(crc.getValue());
            out.putNextEntry(entry);
            StreamUtils.copy(new ByteArrayInputStream(buf), out);
            out.closeEntry();
        }
        return ok;
    }

    public void reset() {
        // Advances progress by one step; does nothing until save has set a monitor.
        if (progress != null) progress.step();
    }

    /**
     * Writes the document XML to out and may add image names mapped to images for writeImages,
     * which casts keys to String and values to Image.
     */
    public abstract boolean writeAll(final ResourceLocator d,
                                     final OutputStream out,
                                     final Map images) throws IOException;

    protected abstract String getFormatName();

    /**
     * The format element, with type from getName and subtype from getFormatName, and the header
     * metadata are written between the two AttributeReader calls that take the tag name archive.
     */
    public boolean writeDocument(final ResourceLocator d, final OutputStream out) throws IOException {
        final boolean savedTestMode = SystemInfo.testMode;
        AttributeReader.writeTagStreamContent(out, "archive");
        final Element e = new Element("format");
        e.setAttribute("type", getName());
        e.setAttribute("subtype", getFormatName());
        AttributeReader.writeDocumentToStream(new Document(e), out, true, true, null);
        final boolean ok = writeHeader(d, out);
        AttributeReader.writeCDataStreamContent(out, "archive");
        if (Localizer.toggled) SystemInfo.testMode = !savedTestMode;
        return ok;
    }

    public boolean writeHeader(final ResourceLocator d, final OutputStream out) throws IOException {
        // The update date is stamped with the current time just before the metadata is written, so
        // the saved metadata carries the time of this save. Returns true even when there is no
        // metadata.
        final MetadataElement meta = d.ensureSaver();
        if (meta != null) {
            meta.setUpdateDate(new Date());
            MetadataReader.writeMetadata(meta, out, false, true);
        }
        return true;
    }

    protected boolean writeImages(final Map i, final ZipOutputStream out) throws IOException {
        final boolean savedTestMode = SystemInfo.testMode;
        if (i == null || i.isEmpty()) return true;
        // A second zip is nested inside the outer images.zip entry; finish rather than close ends
        // it while leaving the outer stream open for closeEntry.
        final ZipOutputStream zos = new ZipOutputStream(out);
        final int num = i.size();
        int done = 1;
        for (final Object value : i.keySet()) {
            final String name = (String) value;
            final Image image = (Image) i.get(name);
            // An exception while writing one image is caught, so the loop goes on to the next
            // image and the method still returns true.
            try {
                zos.putNextEntry(new ZipEntry(name));
                ImageUtils.writeRawImage(image, zos);
                zos.closeEntry();
                if (savedTestMode) return true;
            }
            catch (Exception e) {
                // an image that cannot be written is skipped
            }
            // Maps image progress onto 30 to 50: with 4 images, after the second one the value is
            // 30 + 20 * 2/4 = 40.
            progress.setValue((int) (30.0 + 20.0 * ((float) done / num)));
            ++done;
            if (savedTestMode) break;
        }
        zos.finish();
        return true;
    }

    protected boolean writeEntryFromReader(final ResourceLocator d,
                                           final String type,
                                           final OutputStream out,
                                           final ArchiveLoader r) throws IOException {
        log.debug(decode("") + type);
        // Copies the entry's raw bytes from the loader into the already open container entry. The
        // method returns true whether or not the loader could open the entry.
        final InputStream in = r.openEntry(d, type);
        if (in != null) {
            StreamUtils.copy(in, out);
            in.close();
            if (!SystemInfo.testMode) return true;
        }
        log.warn(decode("") + type + decode(""));
        return true;
    }

    public void writeToFile(final ResourceLocator document, final File file) throws IOException {
        // Writes only the store XML and the container entries, without the descriptor, document
        // and image entries that exportToFile adds.
        final OutputStream out = new ZipOutputStream(new FileOutputStream(file));
        writeEntries(document, out);
        out.close();
    }

    public boolean writeEntries(final ResourceLocator d, final OutputStream out) throws IOException {
        final boolean savedTestMode = SystemInfo.testMode;
        ArchiveLoader reader = null;
        // The stream must be a ZipOutputStream; any other stream makes this cast throw
        // ClassCastException.
        final ZipOutputStream zos = (ZipOutputStream) out;
        final ItemStore store = d.getStore();
        boolean ok = writeXml(d, zos);
        // store.xml is always written first, and no container is written if that fails.
        if (!ok) return false;
        // Unchanged containers can be copied from the archive they were loaded from
        if (store.getRepository() instanceof ArchiveLoader &&
                store.getRepository().getName().equals(getName()))
            reader = (ArchiveLoader) store.getRepository();
        final Collection containers = store.getTrackedNames();
        int count = 0;
        int done = 1;
        final int size = containers.size();
        for (final Object container : containers) {
            if (!ok) break;
            if (savedTestMode) break;
            count = 0;
            final String name = (String) container;
            final ResourceGroup group = store.getContainer(name);
            // An empty group gets no entry at all, but it still advances progress.
            if (!group.isEmpty()) {
                zos.putNextEntry(new ZipEntry(name));
                // A group is rewritten from its items when there is no matching loader or when it
                // has changed since loading; otherwise its bytes are copied from the loader.
                if (reader == null || group.isDirty()) {
                    ok = writeEntry(d, name, zos);
                    ++count;
                    if (count % 10 == 0) {
                        System.gc();
                        if (savedTestMode) ok = writeEntryFromReader(d, name, zos, reader);
                    }
                }
                else {
                    ok = writeEntryFromReader(d, name, zos, reader);
                }
                // The entry is closed only on success; on failure the next pass of the loop stops,
                // and the method returns false.
                if (ok) {
                    zos.closeEntry();
                }
                if (!ok || savedTestMode) {
                    log.warn(decode("") + name + "");
                }
                if (savedTestMode) {
                    log.debug(decode("") + name);
                }
            }
            else {
                log.debug(decode("") + name);
            }
            // Maps container progress onto 50 to 100: with 5 containers, after the third one the
            // value is 50 + 50 * 3/5 = 80.
            progress.setValue((int) (50.0 + 50.0 * ((float) done / size)));
            ++done;
            if (savedTestMode) break;
        }
        return ok;
    }

    public boolean writeEntry(final ResourceLocator d, final String type, final OutputStream out) throws IOException {
        final boolean savedTestMode = SystemInfo.testMode;
        log.debug(decode("") + type);
        final ItemStore store = d.getStore();
        final Collection items = store.getContainerItems(type);
        final OutputStream wrappedOut = this.cipherFactory != null ? this.cipherFactory.wrapOutput(out) : out;
        // Each container entry holds its own nested zip, with one inner entry per item named after
        // that item, layered over the cipher wrapper when a factory is set.
        final ZipOutputStream zos = new ZipOutputStream(wrappedOut);
        final Iterator iterator = items.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                zos.finish();
                break;
            }
            if (savedTestMode) break;
            // Returns false at once when the monitor reports cancellation or an item fails to
            // write; the caller then skips closeEntry and stops.
            if (progress != null && progress.isCancelled()) return false;
            final String entryName = (String) iterator.next();
            final SvgSource resource = store.getItem(entryName);
            zos.putNextEntry(new ZipEntry(entryName));
            final boolean ok = writeResource(resource, zos);
            zos.closeEntry();
            if (!ok) return false;
            if (savedTestMode) return false;
        }
        // After the last item the wrapper is finished as well, once the nested zip has finished.
        if (wrappedOut instanceof EncryptedOutputStream) ((EncryptedOutputStream) wrappedOut).finish();

        return true;
    }

    protected boolean writeResource(final SvgSource r, final OutputStream out) throws IOException {
        final boolean savedTestMode = SystemInfo.testMode;
        InputStream in = null;
        try {
            in = r.getStream();
        }
        catch (Exception e) {
            log.error(decode(""), e);
        }
        try {
            if (in != null) {
                StreamUtils.copy(in, out);
                in.close();
                if (!savedTestMode) return true;
            }
            // With no raw stream, an image resource falls back to encoding its BufferedImage as
            // PNG, and the stream reference is released once the image has been obtained.
            if (r instanceof ImageResource) {
                final ImageResource image = (ImageResource) r;
                final BufferedImage buffer = image.getResourceImage();
                image.releaseStreamRef();
                if (buffer == null) {
                    log.warn(decode("") + r.getName());
                }
                if (buffer != null || savedTestMode) {
                    // ImageIO.write returns false when no writer can handle PNG for this image;
                    // the resource then counts as failed.
                    if (!ImageIO.write(buffer, "png", out)) {
                        log.warn(decode("") + r.getName());
                        return false;
                    }
                }
                if (!savedTestMode) return true;
            }
            // Reached when the resource has neither a stream nor an image path to use, which makes
            // the save fail.
            log.warn(decode("") + r.getName());
            return false;
        }
        catch (Exception e) {
            // An exception during copying or encoding is logged, and the method returns true, so
            // the save goes on.
            log.error(decode(""), e);
            return true;
        }
    }

    public boolean writeXml(final ResourceLocator d, final ZipOutputStream out) throws IOException {
        // The store serializes itself into an element, given this writer, and the element becomes
        // the root of store.xml.
        final Element e = d.getStore().createElement(this);
        final Document xml = new Document(e);
        out.putNextEntry(new ZipEntry("store.xml"));
        if (this.cipherFactory != null) {
            final EncryptedOutputStream encryptedOutput = this.cipherFactory.wrapOutput(out);
            AttributeReader.writeDocumentToStream(xml, encryptedOutput, true, true, null);
            // The wrapper is finished before closeEntry, so its output is complete while the
            // store.xml entry is still open.
            encryptedOutput.finish();
            if (SystemInfo.testMode) AttributeReader.writeDocumentToStream(xml, out, true, true, null);
        }
        else {
            AttributeReader.writeDocumentToStream(xml, out, true, true, null);
        }
        out.closeEntry();
        // Always returns true; failures surface only as IOException.
        return true;
    }

    // Strings are kept XOR-masked with a repeating five-value key
    private static String decode(final String s) {
        final char[] chars = s.toCharArray();
        final int length = chars.length;
        for (int i = 0; i < length; i++) {
            final int key;
            // The key is chosen by the character's index modulo 5, so for example index 7 uses the
            // third case. Because XOR undoes itself, the same routine both masks and unmasks a
            // string and keeps its length.
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
