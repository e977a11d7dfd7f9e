/*
 * Holds the ordered list of publish targets, stores it as an encrypted XML file, and rewrites a
 * plain-text project list from the folder entries. It also starts the background upload, copy and
 * FTP export jobs. The lazily created singleton loads the file, writes the project list and
 * registers for preference changes in its constructor, so a later preference event of type 0
 * triggers save(). Changes to the list notify PublishListener2 subscribers with a type code: 0
 * added, 1 updated, 2 removed. The tasks in this package report 4 for a result and 5 for an error.
 */
package renvelia.publish;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Writer;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import renvelia.QMainApp;
import renvelia.export2.ScreenshotProject;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import lorrodor.common.ftp.ConnectionConfig;
import lorrodor.common.ftp.FileCopyTask;
import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.system.SystemInfo;
import lorrodor.common.ui.LinkHandler;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.EncryptedOutputStream;
import lorrodor.common.util.FileUtils;
import lorrodor.common.util.PlatformInfo;
import lorrodor.common.util.CipherFactory;
import lorrodor.common.util.StreamUtils;

public class PublishManager {


    /**
     * Created when the class initializes. It comes before the label fields, which are also
     * resolved then.
     */
    private static Logger logger = LogManager.getLogger(decodeString(""));

    private static PublishManager instance;

    /**
     * The first call builds the manager, and the constructor reads the config file and writes the
     * project list. That call therefore does disk I/O, and later calls return the same object.
     */
    public static PublishManager getInstance() {
        if (instance == null) {
            instance = new PublishManager();
        }
        return instance;
    }

    private PublishManager() {
        // load must run before writeProjectList, because writeProjectList iterates items, which
        // load creates. The preference listener is added last, once the list exists.
        load();
        writeProjectList();
        PreferenceStore
                .getInstance()
                .addListener(new ConfigChangeHandler(this));
    }

    /**
     * Vector allows duplicates, so a listener added twice receives each event twice;
     * removeListener drops only one occurrence.
     */
    public void addListener(PublishListener2 listener) {
        listeners.add(listener);
    }

    public void removeListener(PublishListener2 listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners run on the caller's thread. Because size() is read on each pass, a listener added
     * during a broadcast is also called in that broadcast.
     */
    public void notifyListeners(PublishEvent event) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PublishListener2) listeners.get(i)).publishChanged(event);
        }
    }

    private Vector listeners = new Vector();

    /**
     * Collections.sort uses the items' natural ordering, so every PublishItem in the list must be
     * mutually Comparable. The sort and the project-list rewrite happen before listeners hear of
     * the addition; the encrypted XML file is not written here.
     */
    public void addItem(PublishItem item) {
        items.add(item);
        Collections.sort(items);
        writeProjectList();
        notifyListeners(new PublishEvent(this,
                                         0,
                                         item));
    }

    /**
     * The item is assumed to be in the list already and changed in place; re-sorting moves it if
     * its sort key changed. Membership is not checked.
     */
    public void updateItem(PublishItem item) {
        Collections.sort(items);
        writeProjectList();
        notifyListeners(new PublishEvent(this,
                                         1,
                                         item));
    }

    /**
     * Compares by identity (==), not equals(), and removes only the first match. No event fires
     * when nothing matches. The project list is not rewritten here.
     */
    public boolean removeItem(PublishItem item) {
        Iterator it = items.iterator();
        while (it.hasNext()) {
            PublishItem candidate = (PublishItem) it.next();
            if (item == candidate) {
                it.remove();
                notifyListeners(new PublishEvent(this,
                                                 2,
                                                 item));
                return true;
            }
        }
        return false;
    }

    public int getItemCount() {
        return items.size();
    }

    public PublishItem getItem(int index) {
        // An index outside 0..getItemCount()-1 makes Vector.elementAt throw
        // ArrayIndexOutOfBoundsException.
        return (PublishItem) items.elementAt(index);
    }

    public Vector getItems() {
        // Returns the live Vector. Changes made through it skip sorting, the project-list rewrite
        // and listener events.
        return items;
    }
    private Vector items;

    public void load() {
        // Example: with no config file and the setting at its default of true, the list ends as
        // [ViewletLinkItem, default UrlItem]. The early return still passes through the finally
        // block, which inserts the header item at index 0.
        boolean foundHeaderItem = false;
        InputStream is = null;
        // The list is replaced before reading, so earlier items are dropped even if loading fails.
        items = new Vector();
        try {
            // The key bytes must match the ones save() uses, or the file cannot be read back.
            CipherFactory codec =
                    new CipherFactory(decodeString("")
                                       .getBytes());
            // Without a file, the only entry is a folder item named from the localized default
            // label and linked to the application's data directory.
            if (!configFile.exists()) {
                UrlItem item = new UrlItem();
                item.setName(Localizer
                        .getInstance()
                        .getString("publish.list.defaultFolder"));
                item.setLink(QMainApp
                        .getInstance()
                        .getDataDir()
                        .getAbsolutePath());
                items.add(item);
                return;
            }
            is = codec.wrapInput(new FileInputStream(configFile));
            Element root =
                    new SAXBuilder(false).build(is).getRootElement();
            // A root element other than "publish" is logged and leaves the list empty, apart from
            // the header item added in the finally block.
            if (!root.getName()
                     .equals("publish")) {
                logger.warn(decodeString("") + configFile);
                return;
            }
            if (root == null) {
                return;
            }
            List entries = root.getChildren();
            if (entries == null) {
                return;
            }
            Iterator it = entries.iterator();
            // Element names map to item types: link is ViewletLinkItem and counts as the header,
            // tool is ToolItem, server is ViewletOptionsItem, folder is UrlItem. The file's order
            // becomes the list order.
            while (it.hasNext()) {
                Element entry = (Element) it.next();
                PublishItem item = null;
                if (entry.getName()
                         .equals("link")) {
                    item = new ViewletLinkItem();
                    foundHeaderItem = true;
                } else if (entry.getName()
                                .equals("tool")) {
                    item = new ToolItem();
                } else if (entry.getName()
                                .equals("server")) {
                    item = new ViewletOptionsItem();
                } else if (entry.getName()
                                .equals("folder")) {
                    item = new UrlItem();
                }
                item.load(entry);
                items.add(item);
            }
        }
        catch (Exception e) {
            // Any exception, including a parse or decryption failure, stops reading and is logged
            // only at debug level. Items read before the failure stay in the list.
            logger.debug(decodeString("") +
                         configFile,
                         e);
        }
        finally {
            StreamUtils.closeQuietly(is);
            // If no viewlet link item was loaded but the setting enables it,
            // add one at the beginning of the list.
            if (!foundHeaderItem &&
                SystemInfo
                        .getInstance()
                        .getBoolean(decodeString(""),
                           true)) {
                ViewletLinkItem item = new ViewletLinkItem();
                items.add(0,
                          item);
            }
        }
    }

    public void save() {
        // Before load has run there is nothing to write, and the existing file is left as it was.
        if (items == null) {
            return;
        }
        Element root = new Element("publish");
        root.getChildren()
            .clear();
        Iterator it = items.iterator();
        while (it.hasNext()) {
            PublishItem item = (PublishItem) it.next();
            Element entry = null;
            // Items that match none of the four types get no element and are left out of the file.
            // The element names mirror the mapping in load().
            if (item instanceof ViewletLinkItem) {
                entry = new Element("link");
            } else if (item instanceof ToolItem) {
                entry = new Element("tool");
            } else if (item instanceof ViewletOptionsItem) {
                entry = new Element("server");
            } else if (item instanceof UrlItem) {
                entry = new Element("folder");
            }
            if (entry != null) {
                item.save(entry);
                root.addContent(entry);
            }
        }
        // Uses the same key as load(), so a saved file can be read back.
        CipherFactory codec =
                new CipherFactory(decodeString("")
                                   .getBytes());
        EncryptedOutputStream os = null;
        try {
            os = codec.wrapOutput(new FileOutputStream(configFile));
            Document doc = new Document(root);
            // XMLOutputter arguments: no indent string, no added newlines, UTF-8 encoding.
            XMLOutputter outputter =
                    new XMLOutputter("",
                                     false,
                                     "UTF-8");
            outputter.output(doc,
                             os);
        }
        catch (Exception e) {
            // A write failure is only logged at warn level; the caller is not told.
            logger.warn(decodeString("") +
                        configFile,
                        e);
        }
        finally {
            StreamUtils.closeQuietly(os);
        }
    }

    public ViewletLinkItem getHeaderItem() {
        // Returns the first ViewletLinkItem, or null when the list has none.
        for (int i = 0; i < items.size(); i++) {
            PublishItem item = (PublishItem) items.get(i);
            if (item instanceof ViewletLinkItem) {
                return (ViewletLinkItem) item;
            }
        }
        return null;
    }

    /**
     * Only ToolItem entries count.
     */
    public int countEntryItems() {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            PublishItem item = (PublishItem) items.get(i);
            if (item instanceof ToolItem) {
                count++;
            }
        }
        return count;
    }

    /**
     * Uses the same ToolItem test as countEntryItems but stops at the first match.
     */
    public boolean hasEntryItems() {
        for (int i = 0; i < items.size(); i++) {
            PublishItem item = (PublishItem) items.get(i);
            if (item instanceof ToolItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when at least one ViewletItem reports isComplete().
     */
    public boolean hasPendingBuild() {
        for (int i = 0; i < items.size(); i++) {
            PublishItem item = (PublishItem) items.get(i);
            if ((item instanceof ViewletItem) &&
                ((ViewletItem) item).isComplete()) {
                return true;
            }
        }
        return false;
    }

    public boolean confirmPublish(Window owner) {
        // The link opens first, whatever the outcome of the dialog.
        LinkHandler
                .getInstance()
                .open(decodeString(""));
        ViewletLinkItem headerItem = getHeaderItem();
        SimpleCredentialDialog dialog = null;
        // Only Dialog and Frame owners get a credential dialog. Any other Window type, or null,
        // returns false with no dialog shown.
        if (owner instanceof Dialog) {
            dialog =
                    new SimpleCredentialDialog((Dialog) owner,
                                               true);
        } else if (owner instanceof Frame) {
            dialog =
                    new SimpleCredentialDialog((Frame) owner,
                                               true);
        }
        if (dialog != null) {
            dialog.loadItem(headerItem);
            if (dialog.showModal()) {
                // The confirmed values go into the header item in memory. The file is saved only
                // when a build is pending; otherwise the method returns false and the change waits
                // for the next save().
                dialog.saveItem(headerItem);
                if (hasPendingBuild()) {
                    save();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The checks run in this order, and item types matching none of them are ignored. Each branch
     * starts a background job and returns at once.
     */
    public void processItem(PublishItem item) {
        if (item instanceof ViewletItem) {
            startBuildTask((ViewletItem) item);
        }

        else if (item instanceof UrlItem) {
            startProjectTask((UrlItem) item);
        }

        else if (item instanceof ViewletOptionsItem) {
            startExport((ViewletOptionsItem) item);
        }
    }

    private void startBuildTask(ViewletItem item) {
        logger.debug(decodeString(""));

        ViewletUploadThread task =
                new ViewletUploadThread(item);
        task.start();
    }

    private void startProjectTask(UrlItem item) {
        logger.debug(decodeString(""));

        ViewletCopyThread task = new ViewletCopyThread(item);
        task.start();
    }

    private void startExport(ViewletOptionsItem item) {
        logger.debug(decodeString(""));

        ViewletOptionsItem viewletOptions = item;

        // The connection settings come from the options item's URL, label, tooltip, size and
        // visibility flag.
        ConnectionConfig qPortable = new ConnectionConfig(viewletOptions.getUrl(),
                       viewletOptions.getLabel(),
                       viewletOptions.getTooltip(),
                       viewletOptions.getSize(),
                       viewletOptions.isVisible());

        // Requires the main window to have an open project; its temp directory is the local source
        // of the copy.
        ScreenshotProject qProject =
                QMainApp
                        .getMainWindow()
                        .getProject();

        String dirTarball = qProject.getTempDir().getAbsolutePath();

        // Example: link "/pub" and base name "demo" give the remote target "/pub/demo".
        String portableTarball =
                viewletOptions.getLink() + "/" + qProject.getBaseName();

        PublishProgressHandler handler = new PublishProgressHandler();

        // The copy runs on its own; PublishProgressHandler turns its transfer events into progress
        // updates and publish events.
        FileCopyTask exporter = new FileCopyTask(qPortable,
                                           dirTarball,
                                           portableTarball);
        exporter.addListener(handler);
        exporter.start();
    }

    public static boolean isPublishableFile(File file) {
        String ext = FileUtils.getExtension(file);
        // The extension check ignores case, so "Index.HTML" qualifies. A directory never
        // qualifies, whatever its name.
        return (file.isFile() &&
                (ext.equalsIgnoreCase("swf") ||
                 ext.equalsIgnoreCase("html") ||
                 ext.equalsIgnoreCase("js")));
    }

    private void writeProjectList() {
        String EOL =
                System.getProperty("line.separator");
        // The project list lives at ~/.renvelia/projects.txt; the directory is created when
        // missing.
        File qPath =
                new File(System.getProperty("user.home"),
                         ".renvelia");
        File projList = new File(qPath,
                                 "projects.txt");

        if (!qPath.exists()) qPath.mkdirs();

        Writer out = null;
        try {
            // FileWriter without append truncates the file, so each call rewrites it completely.
            out = new BufferedWriter(new FileWriter(projList));
            out.write(decodeString("") + EOL);
            out.write(decodeString("") + EOL);
            // After two fixed header lines comes the user's home path. Then each UrlItem's link
            // follows on its own line, in list order.
            out.write(FileUtils
                          .getUserHome()
                          .getAbsolutePath() + EOL);

            Iterator it = items.iterator();
            while (it.hasNext()) {
                PublishItem item = (PublishItem) it.next();
                if (item instanceof UrlItem) {
                    UrlItem dir = (UrlItem) item;
                    String linkUrl = dir.getLink();
                    out.write(linkUrl + EOL);
                }
            }
        }
        catch (Exception e) {
            // A failure is logged at warn level, and the file may be left incomplete.
            logger.warn(decodeString("") +
                        projList,
                        e);
        }
        finally {
            StreamUtils.closeQuietly(out);
        }
    }

    /**
     * Shared by load() and save(); it sits in the platform cache directory.
     */
    private final static File configFile = new File(PlatformInfo.getCacheDirectory(),
                                                    "publish.xml");

    static Logger getLogger() {
        return logger;
    }

    /**
     * The label getters give package classes such as PublishProgressHandler access to localized
     * text resolved once when the class initializes.
     */
    static String getFifthLabel() {
        return fifthLabel;
    }

    static String getSecondLabel() {
        return secondLabel;
    }

    static String getFourthLabel() {
        return fourthLabel;
    }

    static String getFirstLabel() {
        return firstLabel;
    }

    static String getThirdLabel() {
        return thirdLabel;
    }

    // Decodes an encoded string literal with a repeating XOR key.
    private static String decodeString(String str) {
        char[] data = str.toCharArray();

        int length = data.length;
        // Each character is XORed with the key character at the same index modulo the key length,
        // so the key repeats. Applying the same key again restores the input.
        for (int i = 0; i < length; i++)
            data[i] ^= AUTH.charAt(i % AUTH.length());

        return new String(data);
    }

    /**
     * XOR key for this class's decodeString; it is separate from the keys in the other classes.
     */
    private static final String AUTH = "tm\005b\005";

    private static final String emptyLabel = "";

    private static final String emptyValue = "";

    private static final String firstLabel =
            Localizer
                    .getInstance()
                    .getString("publish.copying");

    private static final String secondLabel =
            Localizer
                    .getInstance()
                    .getString("publish.sending");

    private static final String thirdLabel =
            Localizer
                    .getInstance()
                    .getString("publish.connecting");

    private static final String fourthLabel =
            Localizer
                    .getInstance()
                    .getString("publish.done");

    private static final String emptyText = "";

    private static final String fifthLabel =
            Localizer
                    .getInstance()
                    .getString("publish.packing");

}
