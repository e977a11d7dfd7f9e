/*
 * Turns a parsed viewlet element tree into a report. Each page element with a content child
 * becomes an XmlSection under a new report root, its item children become numbered entries, and
 * the whole tree is written as UTF-8 XML. load resets the root and title, feeds addEntry and
 * appendEntry, and calls save only if at least one page had content. main runs this from
 * viewlet.xml to report.xml in the working directory.
 */
package renvelia.dialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import renvelia.export2.Drawable;
import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.xml.AttributeReader;

public class XmlReportExporter implements Drawable {

    protected final String rootTagName = unscramble("");

    protected Element root;

    protected String title;

    /**
     * Numbers sections from 0; load does not reset it, so a second load keeps counting where the
     * first stopped.
     */
    protected int nextIndex;

    public Element getRoot() {
        return root;
    }

    /**
     * Requires load to have created root first; each call uses up the next section index.
     */
    public XmlSection addEntry(String entryName, String contentXml, String description, String extraDetails) {
        XmlSection entry = new XmlSection(entryName, contentXml, title,
                description, extraDetails, nextIndex);
        nextIndex++;
        root.addContent(entry.getElement());
        return entry;
    }

    public boolean load(Element rootElement, File outputFile) {
        boolean traceEnabled = SettingsDialog.trackClicks;
        boolean parsed = false;
        root = new Element("report");
        rootElement.getChild(unscramble(""));
        title = rootElement.getAttributeValue("title");
        if (title == null) {
            title = "Untitled";
        }
        // Counts every page that has content, named or not, so an unnamed third content page
        // becomes Page 3; pages without content are skipped before counting.
        int autoIndex = 1;
        entries: for (Element entry : (List<Element>) rootElement.getChildren("page")) {
            Element list = entry.getChild("content");
            // With trackClicks set, load returns false at the first page without saving anything.
            if (traceEnabled)
                return false;
            if (list == null)
                continue;
            parsed = true;
            String name = entry.getAttributeValue("name");
            if (name == null) {
                name = "Page " + String.valueOf(autoIndex);
            }
            autoIndex++;
            // Each content element must contain a body element; without one, this line throws
            // NullPointerException.
            String contentXml = AttributeReader.getCDataText(list.getChild("body").getChild(
                    "text"));
            Element locale = list.getChild("body").getChild(
                    "locale");
            String localeValue = (locale == null) ? unscramble("") : AttributeReader.getCDataText(locale);
            Element note = list.getChild("body").getChild(
                    "note");
            String description = (note == null) ? unscramble("") : AttributeReader.getCDataText(note);
            // The note text becomes the section's notes and the locale text its extra details,
            // matching XmlSection's parameter order.
            XmlSection section = addEntry(name, contentXml, description,
                    localeValue);
            Iterator it = list.getChildren("item").iterator();
            while (it.hasNext()) {
                Element record = (Element) it.next();
                String recordValue = AttributeReader.getCDataText(record.getChild(
                        "text"));
                String recordType = record.getAttributeValue("type");
                // Items need a type attribute, or equalsIgnoreCase on null throws; a type of
                // image, in any letter case, marks the entry as a page entry.
                boolean withPage = recordType.equalsIgnoreCase("image");
                section.appendEntry(recordValue, withPage);
                if (traceEnabled)
                    continue entries;
            }
            if (traceEnabled)
                break;
        }
        if (parsed) {
            save(outputFile);
            return true;
        } else {
            return false;
        }
    }

    public void save(File outputFile) {
        // No indent, newlines on, UTF-8 encoding; text normalization collapses whitespace runs in
        // text content, and the XML declaration is kept.
        XMLOutputter outp = new XMLOutputter("", true, "UTF-8");
        outp.setTextNormalize(true);
        outp.setOmitDeclaration(false);
        Document doc = new Document();
        doc.setRootElement(root);

        try {
            FileOutputStream stream = new FileOutputStream(outputFile);
            outp.output(doc, stream);
            stream.close();
        } catch (Exception e) {
            // Write errors are reported to QExceptionManager rather than thrown to the caller.
            QExceptionManager.getInstance().handle(e);
        }
    }

    /**
     * rootElement stays null when viewlet.xml is missing, and load then throws
     * NullPointerException.
     */
    public static void main(String[] args) throws FileNotFoundException,
            IOException {
        File inputFile = new File("viewlet.xml");
        File outputFile = new File("report.xml");
        Element rootElement = null;
        if (inputFile.exists()) {
            rootElement = AttributeReader.readRootElement(new FileInputStream(inputFile));
        }
        new XmlReportExporter().load(rootElement, outputFile);
    }

    /**
     * Same position-keyed XOR as the other helpers in this package, with its own five keys.
     */
    private static String unscramble(final String str) {
        char[] chars = str.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 77;
                case 1 -> 94;
                case 2 -> 51;
                case 3 -> 120;
                default -> 110;
            };
        }
        return new String(chars);
    }
}
