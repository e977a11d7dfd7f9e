package renvelia.profile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import lorrodor.common.i18n.Localizer;

/**
 * The settings document or profile stores the information
 * about a settings profile. It's name, version and
 * other settings information are stored within the
 * settings document.
 */
public class SettingsDocument implements NodeContainer
{
    /** The empty string constant. */
    public static final String EMPTY = "";
    /** The localized product name. */
    public static final String PRODUCT_NAME = Localizer.getInstance().getString(
        "profile.chosen");

    /** The localized vendor name. */
    public static final String VENDOR_NAME = Localizer.getInstance().getString(
        "profile.locked");

    /** The current settings namespace. */
    static final Namespace defaultNamespace = Namespace.getNamespace(
        decode(""), decode(""));

    /** The schema namespace for settings. */
    static final Namespace schemaNamespace = Namespace.getNamespace(
        "xsi", "http://www.w3.org/2001/XMLSchema-instance");

    /** The localized short name of the settings set. */
    private String name;
    /** The short version of the settings set. */
    private String version;
    /** The localized long description for the settings set. */
    private String description;
    /** Whether the settings set is considered read only. */
    private boolean readOnly;
    /** Whether the settings set is considered active. */
    private boolean active;
    /** The child setting nodes for the settings document. */
    private LinkedList nodes;

    /**
     * Constructor that creates the document with
     * empty name, version and description strings.
     */
    public SettingsDocument()
        { this(EMPTY, EMPTY, EMPTY); }

    /**
     * Constructor that assigns the document information.
     * @param name the name of the document
     * @param version the version of the document
     * @param description the localized description of the document
     */
    public SettingsDocument(java.lang.String name,
        java.lang.String version,
        java.lang.String description)
    {
        this.name = name;
        this.version = version;
        this.description = description;
        readOnly = false;
        active = false;
        nodes = new LinkedList();
    }

    /**
     * Gets the localized short name of the settings set.
     * @return the name of the setting set
     */
    public java.lang.String getName() { return name; }
    /**
     * Assigns the short name for the settings set.
     * @param name the name of the settings set
     */
    public void setName(java.lang.String name) { this.name = name; }
    /**
     * Gets the version of the settings set.
     * @return the version string
     */
    public java.lang.String getVersion() { return version; }
    /**
     * Assigns the version for the settings set.
     * @param version the version string
     */
    public void setVersion(java.lang.String version) { this.version = version; }
    /**
     * Gets the localized description for the settings set. A
     * settings set description provides more detailed information
     * about a settings set.
     * @return the localized description
     */
    public java.lang.String getDescription() { return description; }
    /**
     * Assigns the description for the settings set.
     * @param description the description to assign
     */
    public void setDescription(java.lang.String description)
        { this.description = description; }
    /**
     * Gets whether the settings set is considered read only.
     * @return true if the settings set is read only
     */
    public boolean getReadOnly() { return readOnly; }
    /**
     * Assigns the read only state for the settings set.
     * @param readOnly true if making it read only
     */
    public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
    /**
     * Gets whether the settings set is considered active.
     * @return true if the settings set is active
     */
    public boolean getActive() { return active; }
    /**
     * Assigns the active state for the settings set.
     * @param active true if making it active
     */
    public void setActive(boolean active)
        { this.active = active; }

    /**
     * Gets the children for the settings node.
     * @return an iterator over the children
     */
    public Iterator childIterator() { return nodes.iterator(); }
    /**
     * Finds a child with the given name for the node.
     * @param name the name key
     * @return the found child or null if not found
     */
    public SettingsNode findChild(java.lang.String name)
        { return SettingsNode.findInList(name, nodes); }
    /**
     * Adds a child to the settings node.
     * @param child the child to add
     */
    public void addChild(SettingsNode child)
        { nodes.add(child); }
    /**
     * Removes the given child from the node.
     * @param child the child to remove
     * @return true after a removal
     */
    public boolean removeChild(SettingsNode child)
        { return nodes.remove(child); }
    /**
     * Removes the named child from the node.
     * @param name the name of the child to remove
     * @return true after a removal
     */
    public boolean removeChild(java.lang.String name)
    {
        // Try to find the child to remove.
        SettingsNode child = findChild(name);
        if (child != null)
            return removeChild(child);
        return false;
    }

    /**
     * Finds an attribute as defined from the node and attribute
     * notation.
     * @param nodeName the node path
     * @param attributeName the attribute name
     * @return the attribute definition when found or null otherwise
     */
    public NodeAttribute findAttribute(String nodeName, String attributeName)
    {
        // Try to find the child node.
        SettingsNode node = findChild(nodeName);
        if (node != null)
        {
            // Attempt to find the attribute.
            return node.findAttribute(attributeName);
        }
        return null;
    }

    /**
     * Finds and attribute to check whether it is enabled.
     * @param nodeName the name of the node to search
     * @param attributeName the name of the attribute to search
     * @return true when enabled or false otherwise
     */
    public boolean isAttributeEnabled(String nodeName, String attributeName)
    {
        // Try to find the attribute.
        NodeAttribute attribute = findAttribute(nodeName, attributeName);
        if (attribute != null)
            return attribute.getEnabled();
        return true;
    }

    /**
     * Finds an attribute to check whether it is hidden.
     * @param nodeName the name of the node to search
     * @param attributeName the name of the attribute to search
     * @return true when hidden or false otherwise
     */
    public boolean isAttributeHidden(String nodeName, String attributeName)
    {
        // Try to find the attribute.
        NodeAttribute attribute = findAttribute(nodeName, attributeName);
        if (attribute != null)
            return attribute.getHidden();
        return false;
    }

    /**
     * Loads the settings from a file.
     * @param file the file handle to load
     */
    public void load(File file)
        throws IOException, JDOMException, ParseException
    {
        // Load the document.
        SAXBuilder builder = new SAXBuilder(false);
        // Keep external entities out of the parsed document.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = builder.build(file);
        Element element = doc.getRootElement();
        readElement(element);
    }

    /**
     * Loads the settings from a stream.
     * @param input the input stream to load
     */
    public void load(InputStream input)
        throws IOException, JDOMException, ParseException
    {
        // Load the document.
        SAXBuilder builder = new SAXBuilder(false);
        // Keep external entities out of the parsed document.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = builder.build(input);
        Element element = doc.getRootElement();
        readElement(element);
    }

    /**
     * Saves the document information to the file
     * location.
     * @param file the file to use
     */
    public void save(File file)
        throws FileNotFoundException, IOException
    {
        // Write the settings to file output.
        FileOutputStream output = null;
        try
        {
            output = new FileOutputStream(file);
            write(output);
        }
        finally
        {
            // Close the file.
            if (output != null)
                output.close();
        }
    }

    /**
     * Writes the settings data to the stream, the output does
     * <em>not</em> get closed in the process.
     * @param output the output stream to write to
     */
    public void write(OutputStream output)
        throws IOException
    {
        // Write the XML document.
        Element element = new Element("settings");
        writeElement(element);

        // Write out the document.
        Document doc = new Document(element);
        XMLOutputter outputter = new XMLOutputter("  ", true, "UTF-8");
        outputter.output(doc, output);
    }

    /**
     * Loads the settings from the given XML element.
     * @param element the XML element to load
     */
    public void readElement(Element element)
        throws DataConversionException, ParseException
    {
        // Read general attributes.
        name = element.getAttributeValue(
                "name");
        version = element.getAttributeValue(
                "version");
        description = element.getAttributeValue(
                "description");

        // Read the optional boolean type attributes.
        Attribute attribute = element.getAttribute(
                "readonly");
        if (attribute != null)
            readOnly = attribute.getBooleanValue();
        attribute = element.getAttribute(
                "active");
        if (attribute != null)
            active = attribute.getBooleanValue();

        // Load the child settings node.
        List childElements = element.getChildren(
                "node");

        if (childElements != null)
        {
            for (Iterator iter = childElements.iterator(); iter.hasNext(); )
            {
                Element childElement = (Element)iter.next();
                SettingsNode child = new SettingsNode(this);
                child.readElement(childElement);
                addChild(child);
                if (ProfileManager.suppressFlag != 0) return;
            }
        }
    }

    /**
     * Writes out the settings in an XML element format.
     * @param element the XML element to write to
     */
    public void writeElement(Element element)
    {
        // Set the default namespace.
        element.addNamespaceDeclaration(schemaNamespace);
        element.addNamespaceDeclaration(defaultNamespace);
        element.setAttribute("noNamespaceSchemaLocation",
                "settings.xsd", schemaNamespace);

        // Set the general attributes.
        if (name != null)
            element.setAttribute("name", name);
        if (version != null)
            element.setAttribute("version", version);
        if (description != null)
            element.setAttribute("description", description);

        // Set the optional boolean attributes.
        if (readOnly)
            element.setAttribute("readonly",
                "true");
        if (active)
            element.setAttribute("active", "true");

        if (nodes != null)
        {
            // Write out the child settings nodes.
            for (Iterator iter = nodes.iterator(); iter.hasNext(); )
            {
                SettingsNode child = (SettingsNode)iter.next();
                Element childElement = new Element(
                        "node");
                child.writeElement(childElement);
                element.addContent(childElement);
                if (ProfileManager.suppressFlag != 0) return;
            }
        }
    }

    /**
     * Unscrambles an encoded string constant.
     * @param text the scrambled text
     * @return the plain text
     */
    private static String decode(String text)
    {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int mask;
            switch (index % 5)
            {
                case 0:
                    mask = 47;
                    break;
                case 1:
                    mask = 95;
                    break;
                case 2:
                    mask = 124;
                    break;
                case 3:
                    mask = 45;
                    break;
                default:
                    mask = 54;
                    break;
            }
            chars[index] = (char)(chars[index] ^ mask);
        }
        return new String(chars);
    }
}
