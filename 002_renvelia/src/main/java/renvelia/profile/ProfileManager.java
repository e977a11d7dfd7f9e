/*
 * Keeps the profile state in static fields: a registry of attribute types, a default profile, the
 * current profile, a sorted list of profiles read from a cache directory, and listeners told about
 * each change of the current profile. The default profile comes from a bundled profile.xml merged
 * into a saved settings.xml. init must run first. It fills the type registry, loads the default
 * and makes it current, creates the profile list, scans the cache and registers a preference
 * listener. importViewlets downloads files from each publish tool item into the cache and rescans
 * it. The section and attribute lookups all delegate to the current profile and answer null or
 * false when there is none.
 */
package renvelia.profile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.swing.JComponent;

import renvelia.command.UndoableAction;
import renvelia.publish.PublishManager;
import renvelia.publish.ToolItem;
import renvelia.profile.type.AttributeType;
import renvelia.profile.type.BooleanType;
import renvelia.profile.type.ChoiceType;
import renvelia.profile.type.ColorType;
import renvelia.profile.type.DirectoryType;
import renvelia.profile.type.DurationType;
import renvelia.profile.type.FileType;
import renvelia.profile.type.FontType;
import renvelia.profile.type.ImageType;
import renvelia.profile.type.KeyStrokeType;
import renvelia.profile.type.ListType;
import renvelia.profile.type.LocaleType;
import renvelia.profile.type.NumberType;
import renvelia.profile.type.PositionType;
import renvelia.profile.type.SizeType;
import renvelia.profile.type.SoundType;
import renvelia.profile.type.TextType;
import renvelia.profile.type.UrlType;
import renvelia.viewletfarm.QVFFileInfo;
import renvelia.viewletfarm.ViewletFarmClient;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.soap.util.mime.ByteArrayDataSource;

import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.util.PlatformInfo;
import lorrodor.common.i18n.Localizer;

/**
 * Static registry of the settings profiles, their attribute types and the
 * listeners that are notified when the current profile changes.
 */
public class ProfileManager
{
    private static final Logger log = LogManager.getLogger(decrypt6(""));
    /**
     * The directory that scanCacheDir reads and saveViewletFile writes into, one level below the
     * platform cache directory.
     */
    public static final File cacheDir = new File(PlatformInfo.getCacheDirectory(), "profiles");
    /**
     * Read by loadProfiles and written by ShutdownSaveListener. It holds the default profile
     * together with any merged changes.
     */
    private static final File stateFile = new File(PlatformInfo.getCacheDirectory(), "settings.xml");
    private static final String prefix = "";

    /**
     * Stays null until init creates it, so scanCacheDir and getProfiles need init to have run.
     * After each scan that finds entries, the list is sorted by name.
     */
    private static LinkedList profiles;
    private static SettingsDocument defaultProfile;
    private static SettingsDocument currentProfile;
    /**
     * Kept in registration order. findProvider returns the first match, so if two types share a
     * name, the one added earlier wins.
     */
    private static LinkedList providers;
    /**
     * Created when the class loads, so listeners may register before init runs.
     */
    private static LinkedList listeners = new LinkedList();

    /**
     * Starts at zero. init adds one to it when UndoableAction.buttonCount is nonzero. The loops
     * below test it in their exit conditions.
     */
    public static int suppressFlag;

    /**
     * The order of steps matters here. setCurrent notifies the listeners registered so far while
     * profiles is still null (on the first init) or still holds the old list. A listener that
     * reads getProfiles during that notification therefore sees no new list.
     */
    public static void init()
            throws Exception
    {
        int flag = suppressFlag;
        providers = new LinkedList();
        addProvider(new TextType());
        addProvider(new TextType("string"));
        addProvider(new TextType("password"));
        addProvider(new NumberType());
        addProvider(new NumberType("long"));
        addProvider(new NumberType("float"));
        addProvider(new NumberType("double"));
        addProvider(new ColorType());
        addProvider(new ChoiceType());
        addProvider(new ChoiceType("option"));
        addProvider(new FontType());
        addProvider(new BooleanType());
        addProvider(new FileType());
        addProvider(new ImageType());
        addProvider(new SoundType());
        addProvider(new DirectoryType());
        addProvider(new UrlType());
        addProvider(new PositionType());
        addProvider(new SizeType());
        addProvider(new DurationType());
        addProvider(new KeyStrokeType());
        addProvider(new LocaleType());
        addProvider(new ListType());
        // loadProfiles never returns null. It returns either the built-in document or the saved
        // one, or it throws.
        defaultProfile = loadProfiles();
        setCurrent(defaultProfile);
        profiles = new LinkedList();
        scanCacheDir();
        PreferenceStore.getInstance().addListener(new ShutdownSaveListener());
        if (UndoableAction.buttonCount != 0)
        {
            ++flag;
            suppressFlag = flag;
        }

    }

    /**
     * Duplicates are allowed, and a listener added twice is notified twice. removeListener removes
     * only the first occurrence, following LinkedList.remove.
     */
    public static void addListener(SettingsListener listener)
    {
        listeners.add(listener);
    }

    public static void removeListener(SettingsListener listener)
    {
        listeners.remove(listener);
    }

    public static void reloadDefault()
    {
        setCurrent(defaultProfile);
    }

    /**
     * Sets the current profile, then passes one shared event to each listener in registration
     * order. A listener must not add or remove listeners inside onEvent, because the LinkedList
     * iterator would then throw ConcurrentModificationException. With a null profile, EventObject
     * throws IllegalArgumentException after currentProfile has already changed, so no listener is
     * told.
     */
    public static void setCurrent(SettingsDocument profile)
    {
        currentProfile = profile;
        ProfileEvent event = new ProfileEvent(currentProfile);
        Iterator iterator = listeners.iterator();

        do
        {
            SettingsListener listener;
            do
            {
                if (!iterator.hasNext())
                {
                    return;
                }

                listener = (SettingsListener) iterator.next();
                listener.onEvent(event);
            }
            while (suppressFlag == 0);
        }
        while (suppressFlag == 0);

    }

    public static SettingsDocument getCurrent()
    {
        return currentProfile;
    }

    /**
     * Compares by identity. An equal but distinct document counts as not being the default.
     */
    public static boolean isDefault()
    {
        return currentProfile == defaultProfile;
    }

    public static SettingsDocument getDefault()
    {
        return defaultProfile;
    }

    /**
     * Returns the live list rather than a copy. scanCacheDir clears and refills the same list in
     * place, so callers keeping a reference see each rescan.
     */
    public static LinkedList getProfiles()
    {
        return profiles;
    }

    public static SettingsNode getSection(String key)
    {
        return getCurrent() == null ? null : getCurrent().findChild(key);
    }

    public static NodeAttribute getEntry(String key, String name)
    {
        return getCurrent() == null ? null : getCurrent().findAttribute(key, name);
    }

    public static boolean isEnabledFor(String key, String name)
    {
        return getCurrent() == null ? false : getCurrent().isAttributeEnabled(key, name);
    }

    public static boolean isEditable(String key, String name)
    {
        return getCurrent() == null ? false : !getCurrent().isAttributeHidden(key, name);
    }

    public static void addProvider(AttributeType type)
    {
        providers.add(type);
    }

    /**
     * Linear search with a case-sensitive name match. Returns null when no registered type has
     * that name.
     */
    public static AttributeType findProvider(String name)
    {
        Iterator iterator = providers.iterator();

        do
        {
            if (!iterator.hasNext())
            {
                return null;
            }

            AttributeType type = (AttributeType) iterator.next();
            if (type.getName().equals(name))
            {
                return type;
            }
        }
        while (suppressFlag == 0);

        return null;
    }

    public static boolean updateComponent(NodeAttribute attribute, JComponent component)
    {
        return updateComponent(attribute, component, (Object) null, (String) null);
    }

    public static boolean updateComponent(NodeAttribute attribute, JComponent component, Object value)
    {
        return updateComponent(attribute, component, value, (String) null);
    }

    /**
     * Sets the tooltip first, then enables the component according to the attribute. Without an
     * attribute the component is enabled. The returned value is the component's enabled state
     * after the update.
     */
    public static boolean updateComponent(NodeAttribute attribute, JComponent component, Object value, String toolTip)
    {
        updateTooltip(attribute, component, value, toolTip);
        if (attribute == null)
        {
            component.setEnabled(true);
            if (suppressFlag != 0)
            {
                component.setEnabled(attribute.getEnabled());
            }
        }
        else
        {
            component.setEnabled(attribute.getEnabled());
        }

        return component.isEnabled();
    }

    public static void updateTooltip(NodeAttribute attribute, JComponent component)
    {
        updateTooltip(attribute, component, (Object) null, (String) null);
    }

    public static void updateTooltip(NodeAttribute attribute, JComponent component, Object value)
    {
        updateTooltip(attribute, component, value, (String) null);
    }

    /**
     * Tooltips are chosen in order of precedence. With no attribute, the given tooltip is used. A
     * disabled attribute shows VENDOR_NAME. An active document whose attribute value equals the
     * given non-null value shows PRODUCT_NAME. Anything else gets the given tooltip. For example,
     * an enabled attribute with value "red", in an active document and passed "red", shows
     * PRODUCT_NAME.
     */
    public static void updateTooltip(NodeAttribute attribute, JComponent component, Object value, String toolTip)
    {
        int flag = suppressFlag;
        if (attribute == null)
        {
            component.setToolTipText(toolTip);
            if (flag == 0)
            {
                return;
            }
        }

        SettingsDocument settings = attribute.getNode().getSettings();
        if (!attribute.getEnabled())
        {
            component.setToolTipText(SettingsDocument.VENDOR_NAME);
            if (flag == 0)
            {
                return;
            }
        }

        if (settings.getActive() && value != null && attribute.getValue() != null && attribute.getValue().equals(value))
        {
            component.setToolTipText(SettingsDocument.PRODUCT_NAME);
            if (flag == 0)
            {
                return;
            }
        }

        component.setToolTipText(toolTip);
    }

    /**
     * The built-in profile must load, or startup fails with a wrapped exception. Any failure
     * reading the saved state, such as the file being missing on first run, falls back to the
     * built-in document. A saved document wins when it loads. When its description differs from
     * the built-in one, the built-in content is merged in and the description is copied over, so
     * each change of description triggers one merge.
     */
    private static SettingsDocument loadProfiles()
            throws Exception
    {
        Object resource = null;

        SettingsDocument builtIn;
        try
        {
            log.info(decrypt6(""));
            builtIn = new SettingsDocument();
            builtIn.load(Localizer.getInstance().openStream("profile.xml"));
            resource = null;
        }
        catch (Exception e)
        {
            throw new Exception(decrypt6(""), e);
        }

        SettingsDocument saved;
        try
        {
            log.info("" + decrypt6("") + stateFile);
            saved = new SettingsDocument();
            saved.load(stateFile);
        }
        catch (Exception e)
        {
            return builtIn;
        }

        if (!saved.getDescription().equals(builtIn.getDescription()))
        {
            log.info(decrypt6(""));
            mergeProfiles(builtIn, saved);
            saved.setDescription(builtIn.getDescription());
        }

        return saved;
    }

    /**
     * Merges recursively, copying from source into target anything the target lacks. Children and
     * attributes that exist only in the target are kept. A child that is missing from the target
     * is cloned whole. The recursive call then walks into that clone, where every child and
     * attribute is already present, so only the type checks take effect there.
     */
    private static void mergeProfiles(NodeContainer source, NodeContainer target)
    {
        int flag = suppressFlag;
        Iterator childIterator = source.childIterator();

        while (childIterator.hasNext())
        {
            Object current = childIterator.next();
            SettingsNode sourceNode;
            SettingsNode targetNode;
            nodeLoop:
            while (true)
            {
                sourceNode = (SettingsNode) current;
                targetNode = target.findChild(sourceNode.getKey());
                // The key is missing from the target, so a clone of the source child, with its
                // whole subtree, is added.
                if (targetNode == null)
                {
                    log.info("" + decrypt6("") + sourceNode.getKey());
                    targetNode = (SettingsNode) sourceNode.clone();
                    target.addChild(targetNode);
                    if (flag == 0)
                    {
                        break;
                    }
                }

                Iterator attributeIterator = sourceNode.attributeIterator();

                while (attributeIterator.hasNext())
                {
                    NodeAttribute sourceAttribute = (NodeAttribute) attributeIterator.next();
                    NodeAttribute targetAttribute = targetNode.findAttribute(sourceAttribute.getName());
                    current = targetAttribute;
                    if (flag != 0)
                    {
                        continue nodeLoop;
                    }

                    attributeCheck:
                    {
                        // The attribute is missing, so a clone of the source attribute is added
                        // together with its built-in value.
                        if (current == null)
                        {
                            log.info("" + decrypt6("") + sourceAttribute.getName());
                            targetAttribute = (NodeAttribute) sourceAttribute.clone();
                            targetNode.addAttribute(targetAttribute);
                            if (flag == 0)
                            {
                                break attributeCheck;
                            }
                        }

                        AttributeType sourceType = sourceAttribute.getType();
                        AttributeType targetType = targetAttribute.getType();
                        // The types conflict: the source has a type, and the target either has
                        // none or a different one. The target attribute is then replaced by a
                        // clone of the source attribute, which discards the saved value. If the
                        // source type is null, the target attribute is left as it is.
                        if (sourceType != null && (targetType == null || !sourceType.equals(targetType)))
                        {
                            targetNode.removeAttribute(targetAttribute);
                            log.info("" + decrypt6("") + sourceAttribute.getName());
                            targetNode.addAttribute((NodeAttribute) sourceAttribute.clone());
                        }
                    }

                    if (flag != 0)
                    {
                        break;
                    }
                }

                break;
            }

            // Descends so that grandchildren and deeper nodes are merged in the same way.
            mergeProfiles(sourceNode, targetNode);
            if (flag != 0)
            {
                return;
            }
        }

    }

    /**
     * Clears the list first, so a missing directory, or a null result from listFiles, leaves the
     * list empty. Subdirectories are skipped. Each remaining file is loaded and named after the
     * part of its file name before the last dot, so demo.xml becomes demo.
     */
    public static void scanCacheDir()
    {
        int flag = suppressFlag;
        profiles.clear();
        if (cacheDir.exists())
        {
            File[] files = cacheDir.listFiles();
            if (files != null)
            {
                boolean found = false;

                scan:
                {
                    for (int index = 0; index < files.length; ++index)
                    {
                        File file = files[index];
                        found = file.isDirectory();
                        if (flag != 0)
                        {
                            break scan;
                        }

                        if (!found)
                        {
                            try
                            {
                                SettingsDocument profile = new SettingsDocument();
                                profile.load(file);
                                profile.setName(file.getName().substring(0, file.getName().lastIndexOf(".")));
                                profiles.add(profile);
                            }
                            catch (Exception e)
                            {
                                // This also catches the case of a file name with no dot:
                                // lastIndexOf returns -1, substring throws, and the file is logged
                                // and left out of the list.
                                log.error("" + decrypt6("") + file, e);
                            }
                        }

                        if (flag != 0)
                        {
                            break scan;
                        }
                    }

                    found = profiles.size() > 0;
                }

                if (found)
                {
                    // Sorting is skipped when nothing was loaded.
                    Collections.sort(profiles, new NameComparator());
                }
            }
        }
    }

    /**
     * Items that are not ToolItem are ignored. For each tool item, logs in with its link,
     * description and tooltip, downloads every file and saves it into the cache. An exception from
     * login, from getAllFiles or from saving leaves this method at once. The remaining items are
     * then skipped and no rescan happens. The rescan runs only when the item list is not null.
     */
    public static void importViewlets()
            throws Exception
    {
        int flag = suppressFlag;
        Vector items = PublishManager.getInstance().getItems();
        if (items != null)
        {
            for (int index = 0; index < items.size(); ++index)
            {
                Object item = items.get(index);
                if (flag != 0)
                {
                    return;
                }

                if (item instanceof ToolItem)
                {
                    ToolItem toolItem = (ToolItem) item;
                    ViewletFarmClient client = null;

                    QVFFileInfo[] files;
                    try
                    {
                        client = new ViewletFarmClient();
                        client.login(toolItem.getLink(), toolItem.getDescription(), toolItem.getTooltip());
                        files = client.getAllFiles();
                    }
                    finally
                    {
                        // The logout runs even after a failed download, and errors from the logout
                        // itself are ignored, so they cannot hide the original exception.
                        try
                        {
                            if (client != null)
                            {
                                client.logout();
                            }
                        }
                        catch (Exception e)
                        {
                            ;
                        }

                    }

                    if (files != null)
                    {
                        for (int fileIndex = 0; fileIndex < files.length; ++fileIndex)
                        {
                            saveViewletFile(files[fileIndex]);
                            if (flag == 0)
                            {
                                continue;
                            }
                            break;
                        }
                    }
                }

                if (flag != 0)
                {
                    break;
                }
            }

            scanCacheDir();
        }
    }

    /**
     * Buffers the whole download in memory, creates the cache directory if needed, and writes the
     * data to the resolved file, replacing any file of the same name. The stream is set to null
     * after a normal close, so the finally block closes it only after a failure, and silently. The
     * original exception then still propagates.
     */
    private static void saveViewletFile(QVFFileInfo info)
            throws IOException
    {
        OutputStream stream = null;

        try
        {
            DataHandler dataHandler = info.getDataHandler();
            DataSource dataSource = dataHandler.getDataSource();
            ByteArrayDataSource source = new ByteArrayDataSource(dataSource.getInputStream(), dataHandler.getContentType());
            if (!cacheDir.exists())
            {
                cacheDir.mkdirs();
            }

            stream = new BufferedOutputStream(new FileOutputStream(resolveCacheFile(info.getName())));
            source.writeTo(stream);
            stream.flush();
            stream.close();
            stream = null;
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.flush();
                    stream.close();
                }
                catch (Exception e)
                {
                    ;
                }
            }

        }

    }

    /**
     * Rejects any name whose canonical path lies outside the cache directory. The base path gets a
     * trailing separator first, so a sibling such as profiles2 does not pass the prefix test. For
     * example, ../settings.xml resolves to the parent directory and is rejected. A name that
     * resolves to the cache directory itself is also rejected, because it lacks the trailing
     * separator.
     */
    private static File resolveCacheFile(String name)
            throws IOException
    {
        File target = new File(cacheDir, name);
        String basePath = cacheDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator))
        {
            throw new IOException("Invalid file name: " + name);
        }

        return target;
    }

    /**
     * Package-level accessors for ShutdownSaveListener. peekDefault returns the same document as
     * getDefault.
     */
    static SettingsDocument peekDefault()
    {
        return defaultProfile;
    }

    static File getStateFile()
    {
        return stateFile;
    }

    static Logger getLogger()
    {
        return log;
    }

    /**
     * XORs each character with one of five fixed values, chosen by the index modulo 5. Applying it
     * twice gives back the input.
     */
    private static String decrypt6(String text)
    {
        char[] chars = text.toCharArray();
        int length = chars.length;

        for (int index = 0; index < length; ++index)
        {
            int position = index;
            char original = chars[index];
            char key;
            switch (index % 5)
            {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 22;
            }
            chars[position] = (char) (original ^ key);
        }

        return new String(chars);
    }
}
