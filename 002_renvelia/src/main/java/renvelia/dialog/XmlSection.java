/*
 * Builds the XML element for one report section. It has a section root with name, title and index
 * attributes, an HTML value held as CDATA, an entries list, a text element holding an index list
 * and a note, and a details element with a Locale label and value. appendEntry then adds numbered
 * entries whose HTML is reduced to plain text, and extends the index list text to match.
 * getElement hands the finished root to the caller, which attaches it to its own tree.
 */
package renvelia.dialog;

import javax.swing.JTextPane;
import javax.swing.text.Document;

import org.jdom.CDATA;
import org.jdom.Element;

import renvelia.command.UndoableAction;
import lorrodor.common.exception.QExceptionManager;

public class XmlSection {

    protected final String entryTag = decode("");

    protected final String nameAttr = decode("");

    protected final String localeAttr = decode("");

    protected final String titleTag = decode("");

    protected final String valueTag = decode("");

    protected final String pageTag = decode("");

    protected final String textTag = decode("");

    protected final String dataTag = decode("");

    protected final String indexAttr = decode("");

    protected final String sectionTag = decode("");

    protected final String keyTag = decode("");

    protected final String labelTag = decode("");

    protected final String sizeTag = decode("");

    protected final String widthTag = decode("");

    protected final String heightTag = decode("");

    protected final String pathTag = decode("");

    protected final String typeTag = decode("");

    protected final String sourceTag = decode("");

    protected final String idAttr = decode("");

    protected final String separatorText = "";

    protected final String captionTag = decode("");

    protected final String commentTag = decode("");

    protected final String footerText = "";

    protected final String headerText = "";

    protected final String noteTag = decode("");

    /**
     * Section root, created in the constructor and returned by getElement.
     */
    protected Element root;

    protected Element entriesElement;

    /**
     * Number for the next entry: 0 after construction, incremented by each appendEntry.
     */
    protected int entryIndex;

    protected Element textElement;

    protected Element detailsElement;

    /**
     * Plain text summary of all entry numbers, rewritten by each appendEntry.
     */
    protected Element indexList;

    XmlSection(String name, String value, String title, String notes,
            String extra, int index) {
        boolean traceEnabled = SettingsDialog.trackClicks;
        root = new Element("section");
        root.setAttribute("type",
                "page");
        root.setAttribute("format", "html");
        // Each '#' becomes a space before the name is stored, so Step #2 is stored with a space in
        // place of the '#'.
        name = name.replace('#', ' ');
        root.setAttribute("name", name);
        root.setAttribute("title", title);
        root.setAttribute("index", String
                .valueOf(index));
        Element valueCell = new Element("value");
        valueCell
                .setAttribute("type", "html");
        valueCell.addContent(new CDATA(value));
        root.addContent(valueCell);
        entriesElement = new Element("entries");
        entriesElement.setAttribute("type", "list");
        entriesElement.setAttribute("label", String.valueOf(""));
        root.addContent(entriesElement);
        entryIndex = 0;
        textElement = new Element("text");
        textElement.setText(String.valueOf(""));
        textElement.setAttribute("type",
                "index");
        textElement.setAttribute("label", String.valueOf(""));
        indexList = new Element("list");
        indexList.setText(String.valueOf(""));
        textElement.addContent(indexList);
        root.addContent(textElement);
        Element notesCell = new Element("note");
        notesCell.setAttribute("type",
                "html");
        notesCell.addContent(new CDATA(notes));
        // The note goes inside the text element after the index list, not directly under the
        // section root.
        textElement.addContent(notesCell);
        detailsElement = new Element("details");
        detailsElement.setAttribute("type", "extra");
        detailsElement.setAttribute("label", String.valueOf(""));
        Element extraLabel = new Element("label");
        extraLabel.setText("Locale");
        detailsElement.addContent(extraLabel);
        Element extraCell = new Element("value");
        extraCell.setAttribute("type",
                "text");
        extraCell.addContent(new CDATA(extra));
        detailsElement.addContent(extraCell);
        root.addContent(detailsElement);
        // While UndoableAction.buttonCount is non-zero, each construction inverts
        // SettingsDialog.trackClicks from the value read at the start. That changes the flag which
        // ComboTextListener, TextReportWriter and XmlReportExporter consult on their next call.
        if (UndoableAction.buttonCount != 0) {
            SettingsDialog.trackClicks = !traceEnabled;
        }
    }

    /**
     * isPage comes from the caller; XmlReportExporter passes true for items of type image.
     */
    public void appendEntry(String value, boolean isPage) {
        Element entryElement = new Element("entry");
        entryElement
                .setAttribute("index", String.valueOf(entryIndex));
        entriesElement.addContent(entryElement);
        Element valueCell = new Element("value");
        // The stored value is plain text: stripMarkup renders the HTML and keeps only its text.
        String cleanValue = stripMarkup(value);
        valueCell.addContent(new CDATA(cleanValue));
        valueCell.setAttribute("type",
                "text");
        entryElement.addContent(valueCell);
        String existing = indexList.getText();
        // The separator is added only when text already exists, so the first entry has none and
        // every later one is preceded by a comma; entries that are not pages get a leading
        // asterisk.
        if (existing.length() != 0) {
            existing += ", ";
        }
        existing += String.valueOf(isPage ? "" : "*");
        existing += String.valueOf("")
                + String.valueOf(String.valueOf(entryIndex)) + String.valueOf("");
        indexList.setText(existing);
        // Advanced last, so the entry element and its index text share the same number.
        entryIndex++;
    }

    public Element getElement() {
        return root;
    }

    /**
     * Loads the markup into an HTML JTextPane and reads the document's full text, so tags
     * disappear and entities become characters. If reading fails, QExceptionManager is notified
     * and the initial empty result is returned.
     */
    public static String stripMarkup(String markup) {
        JTextPane pane = new JTextPane();
        pane.setContentType("text/html");
        pane.setText(markup);
        String result = "";
        Document doc = pane.getDocument();
        try {
            result = doc.getText(0, doc.getLength());
        } catch (Exception e) {
            QExceptionManager.getInstance().handle(e);
        }
        return result;
    }

    /**
     * XORs each character with one of five keys chosen by position modulo 5; a second pass
     * restores the input.
     */
    private static String decode(final String encoded) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 50;
                case 1 -> 47;
                case 2 -> 87;
                case 3 -> 115;
                default -> 45;
            };
        }
        return new String(chars);
    }
}
