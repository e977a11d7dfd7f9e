/*
 * Keeps a document's location on disk as a parent folder, a base name and an extension, and hands
 * item loading and lookup to an ItemStore that it binds to itself when constructed. Most load
 * methods wrap a store call, log and print any exception, and return null instead of throwing.
 * Saving uses the exporter created by the owner: the document is written to a temporary file
 * beside the target, the existing target is renamed to a backup, then the temporary file is
 * renamed onto the target. After a successful save the location is reset, the store's repository
 * is replaced by the one registered under the exporter's name, and the dirty flag is cleared.
 */
package lorrodor.common.resource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.system.SystemInfo;
import lorrodor.common.metadata.MetadataElement;
import lorrodor.common.exception.WrappedException;
import lorrodor.common.progress.ProgressModel;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.util.FileUtils;
import lorrodor.common.util.StringUtils;
import lorrodor.common.app.CacheRegistry;
import lorrodor.common.app.ItemStore;
import lorrodor.common.app.ResourceExporter;
import lorrodor.common.app.ResourceLoader;
import lorrodor.common.app.ResourceManager;

public abstract class ResourceLocator {
	
    protected static Logger LOG = 
    	LogManager.getLogger(decode(""));

    static final public String EXT_PLACEHOLDER = ".";

    public static final String MSG_PREFIX = "";

    private static final String SEPARATOR = "";

    protected static final String BACKUP_SUFFIX = "";

    protected static final String TEMP_SUFFIX = "";

    public static final String DEFAULT_TEXT = "";

    protected ResourceManager owner;
    protected ItemStore store;
    protected boolean dirty = false;
    /**
     * Holds the parent folder of the document file, not the file itself; setFile fills it.
     */
    protected File file;
    /**
     * Base name with the extension and its dot removed.
     */
    protected String name;
    protected String extension;
    protected boolean keepBackup = true;
    /**
     * Metadata whose update date writeSettings stamps before each export.
     */
    protected MetadataElement saver;
    /**
     * Blocks only markDirtyIfClean; markModified sets the dirty flag whatever this holds.
     */
    protected boolean readOnly = false;

    public ResourceLocator(ResourceManager owner) {
        this(owner, null, null);
    }

    /**
     * setDocument also gives the store a new, empty item map, so a store passed in starts with no
     * items.
     */
    public ResourceLocator(ResourceManager owner, File file, ItemStore store) {
        this.owner = owner;
        this.store = store;
        if (file != null) {
            setFile(file);
        }
        if (this.store != null) {
            this.store.setDocument(this);
        }
    }

    public abstract void setModel(Object content);

    public abstract Object getModel();

    /**
     * Does nothing on a read-only document, unlike markModified, which ignores both readOnly and
     * its argument.
     */
    public void markDirtyIfClean() {
        if (!readOnly) {
            if (!dirty) {
                dirty = true;
            }
        }
    }

    public void markModified(Object content) {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setKeepBackup(boolean value) {
        keepBackup = value;
    }

    /**
     * With a null path the store names the item after its next id, so id 7 and name "logo.png"
     * give "7.logo.png"; the item is not added to the shared group.
     */
    public SvgSource loadStream(InputStream stream, int itemClass, String name) {
        SvgSource result = null;
        try {
            result = store.loadStream(stream, itemClass, null, name);
        }
        catch (Exception ex) {
            LOG.error(decode(""));
            ex.printStackTrace();
        }
        return result;
    }
	
    public ImageResource loadImage(BufferedImage source, String name) {
        return store.loadImage(source, null, name);
    }

    /**
     * A class of -1 makes the store decide between image and plain file by looking at the file.
     */
    public SvgSource loadFile(File source) {
        return loadFileWithType(source, -1);
    }

    /**
     * The store names the item after the next id and the file's extension, for example "3.svg";
     * the result is null when an image cannot be read.
     */
    public SvgSource loadFileWithType(File source, int fileClass) {
        SvgSource result = null;
        try {
            result = store.loadFile(source, fileClass);
        }
        catch (Exception ex) {
            LOG.error(decode("") + source + "");
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Keeps the name exactly as given and puts the item into the "shared" group.
     */
    public SvgSource loadFileNamed(File source, String name) {
        SvgSource result = null;
        try {
            result = store.addFile(source, name);
        }
        catch (Exception ex) {
            LOG.error(decode(""));
            ex.printStackTrace();
        }
        return result;
    }
    public SvgSource loadStreamNamed(InputStream stream, int itemClass,
            String name) {
        SvgSource result = null;
        try {
            result = store.addStreamNamed(stream, itemClass, name);
        }
        catch (Exception ex) {
            LOG.error(decode("") + name + "");
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * The path is put directly in front of the id with no separator: path "img/", id 4 and name
     * "a.png" give "img/4.a.png"; the item joins the "shared" group.
     */
    public SvgSource loadStreamWithName(InputStream stream, int itemClass,
            String path, String name) {
        SvgSource result = null;
        try {
            result = store.addStream(stream, itemClass, path, name);
        }
        catch (Exception ex) {
            LOG.error(decode(""));
            ex.printStackTrace();
        }
        return result;
    }

    public ImageResource loadImageWithName(BufferedImage source, String path,
            String name) {
        ImageResource result = null;
        try {
            result = store.addImage(source, path, name);
        }
        catch (Exception ex) {
            LOG.error(decode(""));
            ex.printStackTrace();
        }
        return result;
    }

    public void removeItem(SvgSource item) {
        store.removeItem(item);
    }

    /**
     * Returns null once close has cleared the store.
     */
    public ResourceLoader getRepository() {
        return store != null ? store.getRepository() : null;
    }

    /**
     * Creates a new exporter on each call, so resolveTarget and saveTo each work with their own
     * instance.
     */
    public ResourceExporter getOwner() {
        return owner != null ? owner.createExporter() : null;
    }
    public SvgSource getItem(String name) {
        return (name == null || name.length() == 0) ? null : 
        	store.getItem(name);
    }

    /**
     * Matches item names by prefix and returns them sorted by name.
     */
    public List findItems(String name) {
        return store.resolve(name);
    }

    public ItemStore getStore() {
        return store;
    }

    /**
     * The comparison ignores case, so ("logo", "png") gives "logo.png" while ("logo.PNG", "png")
     * stays as it is.
     */
    public String appendExtension(String path, String extension) {
        if (!StringUtils.isEmpty(extension) && 
        		!extension.equalsIgnoreCase(FileUtils.extensionOf(path)))
            path += EXT_PLACEHOLDER + extension;
        
        return path;
    }

    /**
     * Null until setFile has run; otherwise the folder, base name and extension are joined again,
     * so a document set from "/docs/a.svg" gives back "/docs/a.svg".
     */
    public File getTargetFile() {
        File result = null;
        if (file != null && name != null) {
            String format = name;
            if (!StringUtils.isEmpty(extension)) {
                format += EXT_PLACEHOLDER + extension;
            }
            result = new File(file, format);
        }
        return result;
    }

    /**
     * The base name loses the extension and one more character for the dot: "report.draft.svg"
     * with extension "svg" becomes "report.draft".
     */
    public File setFile(File value) {
        file = value.getAbsoluteFile().getParentFile();
        name = value.getName();
        extension = FileUtils.getExtension(value);
        if (!StringUtils.isEmpty(extension)) {
            name = name.substring(0, 
            	name.length() - extension.length() - 1);
        }
        return value;
    }

    /**
     * Errors while closing the repository are swallowed; after this, getRepository and getOwner
     * return null and methods that use the store can no longer work.
     */
    public void close() {
        ResourceLoader repository = getRepository();
        if (repository != null) {
            try {
                repository.close();
            }
            catch (Exception ex) {
            }
        }
        store = null;
        owner = null;
    }

    /**
     * A document counts as saved only when it has a target file and no unsaved changes.
     */
    public boolean isSaved() {
        return getTargetFile() != null && !dirty;
    }

    /**
     * When the repository's name differs from the exporter's name, the extension is replaced;
     * otherwise the exporter's extension is appended unless the file already has it, so "a.svg"
     * with "zip" becomes "a.svg.zip". Without an exporter the result is null.
     */
    public File resolveTarget(File source) {
        File result = source;
        ResourceExporter exporter = getOwner();
        if (exporter == null) {
            if (LOG.isInfoEnabled()) {
                LOG.info(decode(""));
            }
            return null;
        }
        ResourceLoader repository = getRepository();
        String extension = exporter.getExtension();
        if (!StringUtils.isEmpty(extension)) {
            if (repository != null) {
                if (!exporter.getName().equals(repository.getName())) {
                    result = FileUtils.replaceExtension(source, extension);
                    if (!SystemInfo.testMode)
                        return result;
                }
            }
            if (!extension.equalsIgnoreCase(FileUtils.getExtension(source))) {
                result = new File(source.getPath() + 
                	EXT_PLACEHOLDER + extension);
            }
        }
        return result;
    }

    protected boolean save(File result) {
        return saveTo(result, null);
    }

    protected boolean saveTo(File result, ProgressMonitor worker) {
        boolean backuped = false;
        File backup = null;

        ResourceExporter exporter = getOwner();
        if (exporter == null) {
            if (LOG.isInfoEnabled()) {
                LOG.info(decode(""));
            }
            return false;
        }
        ResourceLoader repository = getRepository();
        result = resolveTarget(result);
        // The temporary file sits next to the target with ".tmp" appended, so the final rename
        // stays within one folder.
        File trash = new File(result.getAbsolutePath() + EXT_PLACEHOLDER + "tmp");
        try {
            if (worker == null) {
                // Uses a default progress model when the caller passes none.
                worker = new ProgressModel();
            }
            writeSettings();
            // A failed export returns false and leaves the target and its backup untouched.
            if (!exporter.save(this, trash, worker)) {
                return false;
            }
            // close the current repository
            if (repository != null) {
                // The repository is closed only after the export has succeeded.
                repository.close();
            }
        }
        catch (IOException e) {
            // I/O failures during export leave as an unchecked WrappedException rather than a
            // false result.
            throw new WrappedException(e);
        }

        try {
            if (result.exists()) {
                // Any old backup is deleted first so that renaming the current target onto it can
                // succeed.
                backup = backupFile(result);
                if (backup.exists()) {
                    FileUtils.deleteRecursively(backup);
                }
                if (!FileUtils.tryRename(result, backup)) {
                    if (LOG.isInfoEnabled()) {
                        LOG.info(decode("") + backup);
                    }
                    return false;
                }
                backuped = true;
            }
            // If the temporary file cannot take the target's place, the backup is renamed back, so
            // the previous document survives; the temporary file stays on disk.
            if (!FileUtils.tryRename(trash, result)) {
                if (LOG.isInfoEnabled()) {
                    LOG.info(decode("") + result);
                }
                if (backuped) {
                    FileUtils.tryRename(backup, result);
                }
                return false;
            }
        }
        catch (Exception e) {
            throw new WrappedException(e);
        }
        // Records the new location and switches the store to the repository registered for the
        // exporter's format before clearing the dirty flag.
        setFile(result);
        getStore().setRepository(CacheRegistry.getByName(exporter.getName()));
        clearDirty();
        return true;
    }

    public void writeSettings() {
        if (saver != null) {
            saver.setUpdateDate(new Date());
        }
    }

    public File backupFile(File result) {
        // With keepBackup set and test mode off, the last character of the path becomes "~"
        // ("/docs/a.svg" gives "/docs/a.sv~"); otherwise ".bak" is appended ("/docs/a.svg.bak").
        String name = keepBackup && !SystemInfo.testMode ? 
        	result.getAbsolutePath().substring(0, 
        		result.getAbsolutePath().length() - 1) + "~" 
        			: result.getAbsolutePath() + EXT_PLACEHOLDER
        				+ "bak";
        return new File(name);
    }

	public void clearDirty() {
        dirty = false;
    }

    /**
     * Created lazily, so getSaver never returns null, even after setSaver(null).
     */
    public MetadataElement ensureSaver() {
        if (saver == null) {
            saver = MetadataElement.createEmpty();
        }
        return saver;
    }

    public MetadataElement getSaver() {
        return ensureSaver();
    }

    public void setSaver(MetadataElement element) {
        saver = element;
    }

    public void setReadOnly(boolean value) {
        readOnly = value;
    }

    /** A read-only document, or one never saved, is saved under a new name. */
    public boolean isLocked() {
        return readOnly || getTargetFile() == null;
    }

    /**
     * Adds an item read from the stream under a fresh name: the next id, then the name and the extension
     */
    public SvgSource importStream(InputStream stream, String extension, String name) {
        String fullName = appendExtension(name, extension);
        // The item class is 1 (image) when the full name has an image extension and 0 otherwise;
        // name "logo", extension "png" and id 5 give "5.logo.png" in the shared group.
        return loadStreamWithName(stream, FileUtils.hasImageExtension(fullName) ? 1 : 0, null, fullName);
    }

    // XOR each character with a rolling five-value key
    private static String decode(final String value) {
        char[] chars = value.toCharArray();
        for (int index = 0,
        	length = chars.length; index < length; ++index) {
        int position = index; char current = chars[position];
        char key = 0;
        switch (index % 5) {case 0: key = 67;
        break; case 1:
        	key = 116; break; case 2:
        		key = 62; break; 
        case 3: key = 65;
        break; default: key = 52;} current ^= key; chars[position] = current;
        }
        return new String(chars);
    }

}
