package renvelia.sync;

import java.io.File;
import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import lorrodor.common.xml.AttributeReader;

/**
 * An entry with name, label, schedule, description and content sections.
 * <p/>
 * Instances of this class are kept together inside a <tt>Collection</tt>
 * which is managed by a {@link XmlListStore}. The XML form of an entry is read and written
 * by this class too.
 */
public class ConfigEntry
        implements Comparable {
    //
    // store definition
    //

    static final Namespace defaultNs = Namespace.getNamespace(decode(""),
            decode(""));
    static final Namespace xsiNs = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
    static final String schemaLocation = "";

    /**
     * Reads the information from a standalone XML file.
     *
     * @param file The file to read.
     * @throws java.lang.Exception On fatal parsing errors.
     */
    public void load(File file)
            throws Exception {
        // setup a DOM view
        SAXBuilder builder = new SAXBuilder(false);
        // external entities are not resolved
        builder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        Document doc = builder.build(file);

        Element root = doc.getRootElement();
        readFrom(root);
    }
    //
    // declared operations
    //

    /**
     * Read the information from a DOM element.
     *
     * @param root The source element.
     * @throws java.lang.Exception On fatal parsing errors.
     */
    public void readFrom(Element root)
            throws Exception {
        // basic attributes
        if (!root.isRootElement()) {
            name = AttributeReader.getStringAttribute(root, "name", "");
            label = AttributeReader.getStringAttribute(root, "label", "");
            enabled = AttributeReader.getBooleanAttribute(root, "enabled", true);

            // read schedule
            schedule = new DateStamp();
            String schedWhen = root.getAttributeValue("date");
            if (schedWhen != null) {
                schedule.parseDate(schedWhen);
            }
        }
        // description
        Element desc = root.getChild("description");
        description = desc.getTextTrim();

        // content sections
        children = new LinkedList<CdataText>();
        List items = root.getChildren("section");
        if (items != null) {
            for (Iterator i = items.iterator(); i.hasNext(); ) {
                CdataText child = new CdataText();
                child.readFrom((Element) i.next());
                children.add(child);

                if (UpdateChecker.stopRequested) break;
            }
        }
    }

    /**
     * Write the information to a DOM element.
     *
     * @param root The target element.
     * @throws java.lang.Exception On output errors.
     */
    public void writeTo(Element root) throws Exception {
        final boolean fStop = UpdateChecker.stopRequested;
        // basic attributes
        label:
        {
            if (root.isRootElement()) {
                // create the element defined for this class
                root.addNamespaceDeclaration(xsiNs);
                root.addNamespaceDeclaration(defaultNs);
                root.setAttribute("noNamespaceSchemaLocation", "entry.xsd", xsiNs);
                if (!fStop) break label;
            }
            root.setAttribute("name", name);
            root.setAttribute("label", label);
            root.setAttribute("enabled", Boolean.toString(enabled));
            root.setAttribute("date", schedule.toString());
        }

        // write description
        Element desc = new Element("description");
        desc.addContent(new CDATA(description));
        root.addContent(desc);

        // write content sections
        for (Iterator i = children.iterator(); i.hasNext(); ) {
            Element sect = new Element("section");
            root.addContent(sect);
            ((CdataText) i.next()).writeTo(sect);
            if (fStop) break;
        }
    }

    /** {@inheritDoc} */
    public int compareTo(Object x) {
        ConfigEntry y = (ConfigEntry) x;
        return schedule.compareTo(y.schedule) * -1;
    }

    /**
     * Tells whether this entry is enabled.
     *
     * @return True if the entry is enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param status
     * @see #isEnabled
     */
    public void setEnabled(boolean status) {
        this.enabled = status;
     }
    /**
     * Returns the label of this entry.
     * @return The label. 
     */
    public String getLabel() { return label; }

    /**
     * @see #getLabel 
     */
    public void setLabel(String value) { this.label = value; }

    /**
     * Returns the name of this entry.
     * @return The name. 
     */
    public String getName() { return name; }

    /**
     * @see #getName 
     */
    public void setName(String value) { this.name = value; }

    /**
     * @see #getChildren
     */
    public void setChildren(LinkedList value) { this.children = value; }

    /**
     * @see #getDescription
     */
    public void setDescription(String value) { this.description = value; }

    /**
     * Provides the content sections of this entry.
     */
    public LinkedList getChildren() { return children; }

    /**
     * Provides the description of this entry.
     */
    public String getDescription() { return description; }

    /**
     * The schedule associated with this entry.
     */
    public DateStamp getSchedule() { return schedule; }

    /**
     * @see #getSchedule
     */
    public void setSchedule(DateStamp schedule) { this.schedule = schedule; }
    private static String decode(String in) {
        int n = 5;
        char[] ca = in.toCharArray();
        for (int i = 0, l = ca.length; i < l; i++) {
            int k;
            switch (i % n) {
                case 0:
                    k = 117;
                    break;
                case 1:
                    k = 109;
                    break;
                case 2:
                    k = 2;
                    break;
                case 3:
                    k = 2;
                    break;
                default:
                    k = 70;
            }
            ca[i] = (char) (ca[i] ^ k);
        }

        return new String(ca);
    }

    //
    // members
    //

    private String name;
    private String label;
    private boolean enabled;
    private DateStamp schedule;
    private String description;
    private LinkedList children;
}
