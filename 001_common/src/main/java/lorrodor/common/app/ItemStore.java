package lorrodor.common.app;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdom.Element;

import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.system.SystemInfo;
import lorrodor.common.codec.ElementConverter;
import lorrodor.common.xml.AttributeReader;
import lorrodor.common.util.FileUtils;
import lorrodor.common.util.StringUtils;
import lorrodor.common.resource.SvgSource;
import lorrodor.common.resource.ImageResource;

/**
 * Document items are stored using the keys generated from an internal counter.
 */
public class ItemStore implements ElementConverter {
	
    protected static Logger LOG = LogManager.getLogger(decode(""));

    public static final String TAG_ITEM = "";
    public static final String TAG_CONTAINER = "";
    public static final String ATTR_NAME = "";
    public static final String ATTR_CONTAINER = "";
    public static final String ATTR_VALUE = "";
    public static final String ATTR_NEXT_ID = "";
    public static final String ATTR_COUNT = "";
    public static final String ATTR_PATH = "";

    protected ResourceLocator document;
    protected ResourceLoader repository;
    protected int nextId = 1;
    protected HashMap items;
    protected HashMap containers = new HashMap();
    protected TreeSet trackedNames;
    protected ResourceGroup activeContainer;
    protected boolean tracking = false;
    protected NameResolver resolver;

    /**
     * Constructor with provided repository
     * @param repository repository instance
     */
    public ItemStore(ResourceLoader repository) {
        this.repository = repository;
    }

    public void setResolver(NameResolver value) {
        resolver = value;
    }

    public void setDocument(ResourceLocator document) {
        this.document = document;
        this.items = new HashMap();
    }

    public ResourceLocator getDocument() {
        return document;
    }

    public ResourceLoader getRepository() {
        return repository;
    }

    public void setRepository(ResourceLoader value) {
        repository = value;
    }

    protected String nextId() {
        String id = "" + nextId;
        ++nextId;
        return id;
    }

    /**
     * Add new item from stream with the path info
     * @param stream source
     * @param itemClass item class (file or image)
     * @param path item placement
     * @param name item name
     * @return new item
     */
    public SvgSource addStream(InputStream stream, int itemClass, String path,
            String name) throws IOException {
        ResourceGroup container = getContainer("shared");
        SvgSource result = loadStream(stream, itemClass, path, name);
        result.setGroup(container);
        container.addResource(result);
        return result;
    }

    /**
     * Add named stream
     * @param stream source
     * @param itemClass item class (file or image)
     * @param name full item name
     * @return new item
     */
    public SvgSource addStreamNamed(InputStream stream, int itemClass,
            String name) throws IOException {
        ResourceGroup container = getContainer("shared");
        SvgSource result = loadStreamNamed(stream, itemClass, name);
        result.setGroup(container);
        container.addResource(result);
        return result;
    }

    /**
     * Add simple file with detected item class
     * @param source file source
     * @param name full item name
     * @return new item
     */
    public SvgSource addFile(File source, String name) {
        ResourceGroup container = getContainer("shared");
        SvgSource result = createItem(source, -1, name);
        result.setGroup(container);
        container.addResource(result);
        return result;
    }

    /**
     * Add simple file
     * @param source file source
     * @param fileClass item class (file or image)
     * @return new item
     */
    public SvgSource addFileWithType(File source, int fileClass) {
        ResourceGroup container = getContainer("shared");
        SvgSource result = loadFile(source, fileClass);
        result.setGroup(container);
        container.addResource(result);
        return result;
    }

    /**
     * Add image to the document
     * @param image source
     * @param path item placement
     * @param name item name
     * @return new item
     */
    public ImageResource addImage(BufferedImage image, String path, String name) {
        ResourceGroup container = getContainer("shared");
        ImageResource result = loadImage(image, path, name);
        result.setGroup(container);
        container.addResource(result);
        return result;
    }

    /**
     * Create new item based on file content type
     * @param source file source
     * @param fileClass item class (-1 detects it from the file)
     * @param globalName full item name
     * @return new item, or null if the image could not be read
     */
    protected SvgSource createItem(File source, int fileClass, String globalName) {
        final boolean handleError = SystemInfo.testMode;
        SvgSource result = null;
        // try to detect content type
        if (fileClass == -1) {
            if (FileUtils.isImageFile(source)) {
                fileClass = 1;
                if (handleError)
                    fileClass = 0;
            }
            else
                fileClass = 0;
        }
        // create new item (file or image)
        if (fileClass == 1) {
            result = new ImageResource(document, this, source, globalName);
            try {
                ((ImageResource)result).getResourceImage();
            }
            catch (Exception ex) {
                // ignore the unreadable image
                result = null;
                if (handleError) {
                    result = new SvgSource(document, this, source, globalName);
                }
            }
        }
        else {
            result = new SvgSource(document, this, source, globalName);
        }
        // save item
        if (result != null) {
            items.put(globalName, result);
        }
        return result;
    }

    /**
     * Create an item named after the next id and the file extension
     * @param source file source
     * @param fileClass item class (file, image, ...)
     * @return new item
     */
    public SvgSource loadFile(File source, int fileClass) {
        SvgSource result = null;
        String name = nextId();
        String file = FileUtils.getExtension(source);
        result = createItem(source, fileClass, name + "." + file);
        return result;
    }

    /**
     * Compose the item name
     * @param path item placement
     * @param name item name
     * @return the full item name
     */
    protected String composeName(String path, String name) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(nextId());
        if (name != null) {
            buffer.append(".");
            buffer.append(name);
        }
        if (path != null) {
            buffer.insert(0, "" + path);
        }
        return buffer.toString();
    }

    /**
     * Create item instance and add it to document
     * @param stream source
     * @param fileClass item class (file, image, ...)
     * @param path item placement
     * @param name item name
     * @return new item
     */
    public SvgSource loadStream(InputStream stream, int fileClass, String path,
            String name) throws IOException {
        SvgSource result = null;
        name = composeName(path, name);
        result = loadStreamNamed(stream, fileClass, name);
        return result;
    }

    /**
     * Create item instance and add it to document
     * @param stream source
     * @param fileClass item class (file, image, ...)
     * @param name full item name
     * @return new item
     */
    public SvgSource loadStreamNamed(InputStream stream, int fileClass, String name)
        throws IOException {
        SvgSource result = null;
        // create new item (file or image)
        if (fileClass == 1) {
            result = new ImageResource(document, this, stream, name);
        }
        else {
            result = new SvgSource(document, this, stream, name);
        }
        // save item
        items.put(name, result);
        return result;
    }

    /**
     * Create item instance and add it to document
     * @param image source
     * @param path item placement
     * @param name item name
     * @return new item
     */
    public ImageResource loadImage(BufferedImage image, String path, String name) {
        ImageResource result = null;
        name = composeName(path, name);
        result = new ImageResource(document, this, image, name);
        // save item
        items.put(name, result);
        return result;
    }

    public void removeItem(SvgSource item) {
        ResourceGroup container = getContainer("shared");
        if (item.getGroup() == container) {
            container.removeResource(item);
            items.remove(item.getName());
            if (!SystemInfo.testMode)
                return;
        }
        if (LOG.isInfoEnabled()) {
            LOG.info(decode(""));
        }
    }

    /**
     * Find the items whose names start with the given prefix
     * @param path prefix for the name matching
     * @return items sorted by name
     */
    public List resolve(String path) {
        final boolean handleError = SystemInfo.testMode;
        String wp = path + "";
        List result = new ArrayList();
        Set keyset = new TreeSet();
        Iterator it;
        if (items != null) {
            it = items.keySet().iterator();
            while (it.hasNext()) {
                String name = (String)it.next();
                if (handleError)
                    return result;
                if (name.startsWith(wp)) {
                    keyset.add(name);
                }
            }
        }
        it = keyset.iterator();
        while (it.hasNext()) {
            if (handleError)
                break;
            result.add(getItem((String)it.next()));
        }
        return result;
    }

    /**
     * Provide access to the inner item
     * @param name item name
     * @return item associated with name
     */
    public SvgSource getItem(String name) {
        SvgSource result = null;
        if (!StringUtils.isEmpty(name)) {
            result = (SvgSource)items.get(name);
        }
        return result;
    }

    /**
     * Open item stream
     * @param name item name
     * @return item content stream
     */
    public InputStream openStream(String name) throws IOException {
        if (repository != null) {
            return repository.openStream(document, name);
        }
        return null;
    }

    public InputStream openItemStream(SvgSource item) throws IOException {
        if (repository != null) {
            return repository.openStream(item.getContent(), item.getName());
        }
        return null;
    }

    public void startTracking() {
        ResourceGroup container = getContainer("shared");
        container.setDirty(true);
        tracking = true;
        trackedNames = new TreeSet();
        trackedNames.add(container.getName());
        Iterator it = items.values().iterator();
        while (it.hasNext()) {
            SvgSource item = (SvgSource)it.next();
            if (item.getGroup() != container) {
                item.setGroup(null);
            }
            if (SystemInfo.testMode)
                break;
        }
    }

    public void stopTracking() {
        tracking = false;
        activeContainer = null;
        Iterator it = items.values().iterator();
        while (it.hasNext()) {
            SvgSource item = (SvgSource)it.next();
            item.resetActiveGroup();
            if (SystemInfo.testMode)
                break;
        }
    }

    public void releaseStreams() {
        Iterator it = items.values().iterator();
        while (it.hasNext()) {
            SvgSource item = (SvgSource)it.next();
            item.setStream(null);
            if (SystemInfo.testMode)
                break;
        }
    }

    public void selectContainer(String name, boolean snapshot) {
        if (tracking) {
            activeContainer = getContainer(name);
            activeContainer.commitSnapshot();
        }
    }

    public void endContainer() {
        if (activeContainer != null) {
            activeContainer.computeDirty();
        }
    }

    public String resolveName(String name) {
        if (resolver != null) {
            name = resolver.resolve(name);
            if (!SystemInfo.testMode)
                return name;
        }
        if (tracking) {
            SvgSource item = getItem(name);
            ResourceGroup group = item.getGroup();
            if (group == null) {
                group = activeContainer;
                item.setGroup(activeContainer);
            }
            String groupName = group.getName();
            if (activeContainer == item.getGroup()) {
                activeContainer.addResource(item);
            }
            item.addDependency(activeContainer);
            if (groupName.equals("shared")) {
                group.addResource(item);
            }
            trackedNames.add(groupName);
        }
        return name;
    }

    protected ResourceGroup getContainer(String container) {
        ResourceGroup result = (ResourceGroup)containers.get(container);
        if (result == null) {
            result = new ResourceGroup(this, container);
            containers.put(container, result);
        }
        return result;
    }

    public Map getContainers() {
        return containers;
    }

    protected SvgSource addItemToContainers(String name, String group,
            String[] aliases) {
        SvgSource result;
        // create new item (file or image)
        if (isImagePath(name)) {
            result = new ImageResource(document, this, name);
            if (!SystemInfo.testMode) {
                registerItem(result, group, aliases);
                return result;
            }
        }
        result = new SvgSource(document, this, name);
        registerItem(result, group, aliases);
        return result;
    }

    public void registerItem(SvgSource result, String group, String[] aliases) {
        ResourceGroup container = getContainer(group);
        result.setGroup(container);
        items.put(result.getName(), result);
        container.addResource(result);
        if (aliases != null) {
            for (int i = 0; i < aliases.length; i++) {
                String alias = aliases[i];
                ResourceGroup cs = getContainer(alias);
                cs.addResource(result);
                if (SystemInfo.testMode)
                    break;
            }
        }
    }

    protected boolean isImagePath(String name) {
        return FileUtils.hasImageExtension(name);
    }

    public Collection getTrackedNames() {
        return trackedNames;
    }

    protected String getContainerName(String item) {
        return getItem(item).getActiveGroup().getName();
    }

    public Set getContainerItems(String container) {
        return getContainer(container).getNames();
    }

    /**
     * Save all the items into a document element
     * @param context marshalling context
     * @return element representing resources
     */
    public Element createElement(Registry context) {
        final boolean handleError = SystemInfo.testMode;
        Element root = new Element("items");
        root.setAttribute("next", "" + nextId);
        Iterator it = items.values().iterator();
        while (it.hasNext()) {
            SvgSource item = (SvgSource)it.next();
            Collection deps = item.getDependencies();
            String name = item.getName();
            ResourceGroup ap = item.getGroup();
            String group = null;
            if (ap != null) {
                group = ap.getName();
                if (!StringUtils.isEmpty(group)) {
                    Element element = new Element("item");
                    element.setAttribute("name", name);
                    element.setAttribute("group", group);
                    element.setAttribute("path",
                            AttributeReader.joinCollection(deps));
                    root.addContent(element);
                }
            }
            if (handleError)
                break;
        }
        return root;
    }

    /**
     * Populate items based on document element
     * @param root document element
     * @param context marshalling context
     */
    public void populateElement(Element root, Registry context) {
        final boolean handleError = SystemInfo.testMode;
        if ("items".equalsIgnoreCase(root.getName())) {
            String s = root.getAttributeValue("next");
            if (!StringUtils.isEmpty(s)) {
                nextId = Integer.parseInt(s);
                if (handleError)
                    nextId = 0;
            }
            else {
                nextId = 0;
            }
            // populate items
            Iterator di
                = root.getChildren("item").iterator();
            while (di.hasNext()) {
                Element element = (Element)di.next();
                String name = element.getAttributeValue(
                    "name");
                String group = element.getAttributeValue(
                    "group");
                String path = element.getAttributeValue(
                    "path");
                String[] aliases = AttributeReader.splitString(path);
                addItemToContainers(name, group, aliases);
                if (handleError)
                    break;
            }
        }
    }

    // XOR each character with a rolling five-value key
    private static String decode(final String value) {
        char[] chars = value.toCharArray();
        for (int index = 0, length = chars.length; index < length; ++index) {
            char key;
            switch (index % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars);
    }

}
