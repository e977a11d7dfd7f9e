package renvelia.sync;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Implements a wrapper class for storing a list of {@link ConfigEntry} objects in a XML document.
 */
public class XmlListStore {
    //
    // store definition
    //

    static final Namespace defaultNs = Namespace.getNamespace(decode(""),
            decode(""));
    static final Namespace xsiNs = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
    static final String schemaLocation = "";
    //
    // content operations
    //

    /**
     * Reads the configuration from an input.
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
        readItems(root);
    }

    /**
     * Writes the configuration to an output.
     *
     * @param file The file to write.
     * @throws java.lang.Exception On output errors.
     */
    public void save(File file)
            throws Exception {
        // ensure ordering  
        Collections.sort(items);

        // create output tree
        Document doc = new Document(new Element("history"));
        Element root = doc.getRootElement();
        writeItems(root);

        // setup output
        XMLOutputter outp = new XMLOutputter(decode(""), true, "UTF-8");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            outp.output(doc, out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Read the configuration from an unrooted DOM tree.
     *
     * @param collectionElement The source element.
     * @throws java.lang.Exception On fatal parsing errors.
     */
    public void readItems(Element collectionElement)
            throws Exception {
        items = new LinkedList<ConfigEntry>();
        List list = collectionElement.getChildren("entry");
        for (Iterator i = list.iterator(); i.hasNext(); ) {
            Element listElement = (Element) i.next();

            ConfigEntry view = new ConfigEntry();
            view.readFrom(listElement);
            items.add(view);
            if (UpdateChecker.stopRequested) break;
        }
    }

    /**
     * Write the configuration to an unrooted DOM tree.
     *
     * @param collectionElement The target destination.
     * @throws java.lang.Exception On output errors.
     */
    public void writeItems(Element collectionElement)
            throws Exception {
        // create the element defined for this class
        collectionElement.addNamespaceDeclaration(xsiNs);
        collectionElement.addNamespaceDeclaration(defaultNs);
        collectionElement.setAttribute("noNamespaceSchemaLocation", "history.xsd", xsiNs);
        collectionElement.addContent(new Comment(decode("")));
        collectionElement.addContent(new Comment(decode("")));

        for (Iterator i = items.iterator(); i.hasNext(); ) {
            ConfigEntry view = (ConfigEntry) i.next();
            Element listElement = new Element("entry");
            collectionElement.addContent(listElement);

            view.writeTo(listElement);
            if (UpdateChecker.stopRequested) break;
        }
    }

    /**
     * Exposes the list of configuration items.
     *
     * @return The stored entries.
     * @see ConfigEntry
     */
    public LinkedList getItems() {
        return items;
    }

    private static String decode(String in) {
        int n = 5;
        char[] ca = in.toCharArray();
        for (int i = 0, l = ca.length; i < l; i++) {
            int k;
            switch (i % n) {
                case 0:
                    k = 106;
                    break;
                case 1:
                    k = 16;
                    break;
                case 2:
                    k = 47;
                    break;
                case 3:
                    k = 49;
                    break;
                default:
                    k = 10;
            }
            ca[i] = (char) (ca[i] ^ k);
        }

        return new String(ca);
    }

    //
    // members
    //

    private LinkedList items;
}
