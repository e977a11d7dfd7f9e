/*
 * Writes a plain-text report of a Scene to a UTF-8 file, and tests whether a scene holds any
 * figure the report reads. exportToFile prints a header, then for each page its display name and
 * the fields that collectFields gathers from figures of specific classes, then a footer. The Class
 * objects it searches for are loaded by name on first use and cached in static fields shared by
 * both paths. SettingsDialog.trackClicks, read once per call, cuts the page loops short when set.
 */
package renvelia.dialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import renvelia.export2.Document2;
import renvelia.export2.DocumentObserver;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.item.BasicFigure;
import renvelia.border.ContainerItem;
import renvelia.border.ListItem;
import renvelia.border.SelectableNode;
import renvelia.border.SizedItem;
import renvelia.edit.link.LinkEdge;
import lorrodor.common.exception.QExceptionManager;

public class TextReportWriter implements DocumentObserver {

    public static final String TITLE_KEY = "";

    public static final String AUTHOR_KEY = "";

    public static final String ENCODING = "";

    public static final String LINE_SEPARATOR = "";

    public static final String SECTION_LABEL = "";

    public static final String FIELD_LABEL = "";

    public static final String VALUE_LABEL = "";

    private static final String HEADER_TEXT = "";

    private static final String FOOTER_TEXT = "";

    public static final String FILE_EXTENSION = "";

    /**
     * True when any page holds a ListItem, SelectableNode, LinkEdge or ContainerItem, and false
     * when none does or there are no pages. With trackClicks false it returns at the first
     * matching page; with it true only page 0 is checked. The || chain stops at the first match,
     * so later classes are not looked up for that page.
     */
    public static boolean containsAnnotations(Scene scene) {
        boolean panelFound = false;
        boolean traceEnabled = SettingsDialog.trackClicks;
        int i = 0;
        while (true) {
            if (i >= scene.getPageCount())
                return panelFound;
            Page page = scene.getPageAt(i);
            if (page.findByClass((formClass == null) ? (formClass = loadClass("renvelia.border.ListItem")) : formClass) != null || page.findByClass((annotationClass == null) ? (annotationClass = loadClass("renvelia.border.SelectableNode")) : annotationClass) != null || page.findByClass((titleClass == null) ? (titleClass = loadClass("renvelia.edit.link.LinkEdge")) : titleClass) != null || page.findByClass((fieldClass == null) ? (fieldClass = loadClass("renvelia.border.ContainerItem")) : fieldClass) != null) {
                panelFound = true;
                if (!traceEnabled)
                    return panelFound;
            }
            i++;
            if (traceEnabled)
                break;
        }
        return panelFound;
    }

    public void documentChanged(Document2 source) {
    }

    public void exportToFile(Document2 source, String path) {
        PrintStream logStream;
        boolean traceEnabled = SettingsDialog.trackClicks;
        try {
            File file = new File(path);
            // The result is ignored: for an existing file createNewFile returns false, and
            // FileOutputStream then truncates that file.
            file.createNewFile();
            FileOutputStream fStream = new FileOutputStream(file);
            logStream = new PrintStream(fStream,
                    false, "UTF-8");
        } catch (IOException _ex) {
            // An open failure is reported to QExceptionManager, and the export ends before any
            // output is written.
            QExceptionManager.getInstance().handle(_ex);
            return;
        }
        // The model must be a Scene; any other model makes this cast throw ClassCastException.
        Scene scene = (Scene) source.getModel();
        writeHeader(logStream);
        logStream.println(decode(""));
        logStream.println(decode(""));
        logStream.println(decode(""));
        logStream.println(decode(""));
        logStream.println(decode(""));
        logStream.println(decode(""));
        logStream.println(decode(""));
        logStream.println(decode(""));
        logStream.println(decode(""));
        for (int i = 0; i < scene.getPageCount(); i++) {
            Page page = scene.getPageAt(i);
            Map fields = collectFields(page);
            logStream.println(decode(""));
            logStream.println(decode("") + page.getDisplayName() + decode(""));
            // With trackClicks set, the method returns here on the first page, so no fields,
            // footer or flush follow.
            if (traceEnabled)
                return;
            if (fields != null) {
                writeFields(fields, logStream);
            }
            logStream.println(decode(""));
            if (traceEnabled)
                break;
        }
        logStream.println(decode(""));
        writeFooter(logStream);
        logStream.flush();
    }

    private void writeHeader(PrintStream logStream) {
        logStream.println(decode(""));
        logStream.println(decode(""));
        logStream.println(decode(""));
        logStream.println(decode(""));
        logStream.println(decode(""));
        logStream.println(decode(""));
        logStream.println();
    }

    private void writeFooter(PrintStream logStream) {
        logStream.println();
        logStream.println(decode(""));
        logStream.println();
        logStream.println(decode(""));
    }

    /**
     * Prints five sections in the order form, note, text, end, middle. Each is a label printed
     * without a newline, then the value if the key exists, then a closing line, so a missing key
     * leaves only the label and closing line. The form value uses print and ends on the closing
     * line; the others use println and sit on their own line.
     */
    private void writeFields(Map fields, PrintStream logStream) {
        String type = (String) fields.get("form");
        String statements = (String) fields.get("note");
        String comments = (String) fields.get("text");
        String number1 = (String) fields.get("end");
        String number2 = (String) fields.get("middle");
        logStream.print(decode(""));
        if (type != null) {
            logStream.print(type);
        }
        logStream.println(decode(""));
        logStream.print(decode(""));
        if (statements != null) {
            logStream.println(statements);
        }
        logStream.println(decode(""));
        logStream.print(decode(""));
        if (comments != null) {
            logStream.println(comments);
        }
        logStream.println(decode(""));
        logStream.print(decode(""));
        if (number1 != null) {
            logStream.println(number1);
        }
        logStream.println(decode(""));
        logStream.print(decode(""));
        if (number2 != null) {
            logStream.println(number2);
        }
        logStream.println(decode(""));
    }

    /**
     * Builds the field map for one page. Form holds a ListItem's text, note a SelectableNode's
     * text, text a comma-separated list of every SizedItem's text, and end and middle the texts of
     * ContainerItems at a LinkEdge's end and middle nodes. Keys whose figures are absent are left
     * out, so the map is never null but may be empty.
     */
    private Map collectFields(Page page) {
        HashMap result = new HashMap();
        ListItem form = (ListItem) page.findByClass((formClass == null) ? (formClass = loadClass("renvelia.border.ListItem")) : formClass);
        SelectableNode title = (SelectableNode) page.findByClass((annotationClass == null) ? (annotationClass = loadClass("renvelia.border.SelectableNode")) : annotationClass);
        LinkEdge fieldsLink = (LinkEdge) page.findByClass((titleClass == null) ? (titleClass = loadClass("renvelia.edit.link.LinkEdge")) : titleClass);
        Vector allFields = new Vector(1, 1);
        page.collectInstancesOf(allFields, (vectorClass == null) ? (vectorClass = loadClass("renvelia.border.SizedItem")) : vectorClass);
        if (form != null) {
            result.put("form", form.getText());
        }
        if (title != null) {
            result.put("note", title.getText());
        }
        if (!allFields.isEmpty()) {
            String bulletList = "";
            boolean traceEnabled2 = true;
            // traceEnabled2 is true only on the first pass because the update clause clears it, so
            // the comma goes before every item but the first: texts A, B, C give A, B, C. A null
            // text is appended as the word null.
            for (Enumeration e = allFields.elements(); e.hasMoreElements(); traceEnabled2 = false) {
                if (!traceEnabled2) {
                    bulletList = bulletList + String.valueOf(", ");
                }
                SizedItem field = (SizedItem) e.nextElement();
                bulletList = bulletList + String.valueOf(field.getText());
            }
            result.put("text", bulletList);
        }
        if (fieldsLink != null) {
            int type = fieldsLink.getEndKind();
            // Only an end kind of 0 is read; any other kind adds neither end nor middle.
            if (type == 0) {
                BasicFigure endFigure = fieldsLink.getEndNode();
                if (endFigure != null && (endFigure instanceof ContainerItem)) {
                    ContainerItem containerLink = (ContainerItem) endFigure;
                    result.put("end", containerLink.getText());
                }
                BasicFigure middleFigure = fieldsLink.getMiddleNode();
                if (middleFigure != null && (middleFigure instanceof ContainerItem)) {
                    ContainerItem containerLink = (ContainerItem) middleFigure;
                    result.put("middle", containerLink.getText());
                }
            }
        }
        return result;
    }

    /**
     * Searches the lower-cased copy so the markers match in any case, but cuts from the original
     * markup so the value keeps its case; the cut starts just past the start marker and is
     * trimmed. Null gives null, and if either marker is missing the markup comes back unchanged.
     */
    private String extractValue(String markup) {
        if (markup == null)
            return null;
        String value = markup.toLowerCase();
        int valueStart = value.indexOf(decode(""));
        int valueEnd = value.indexOf(decode(""));
        if (valueStart != -1 && valueEnd != -1) {
            valueStart += decode("").length();
            return markup.substring(valueStart, valueEnd).trim();
        }
        return markup;
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the cause attached, so the lazy
     * lookups need no checked-exception handling.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * XORs each character with one of five fixed keys picked by its position modulo 5, so index 7
     * uses the key of index 2; running it twice restores the input.
     */
    private static String decode(final String encoded) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 56;
                case 1 -> 113;
                case 2 -> 39;
                case 3 -> 103;
                default -> 90;
            };
        }
        return new String(chars);
    }

    /**
     * Lazily filled Class caches, null until first use and shared by every instance: formClass
     * holds ListItem, annotationClass SelectableNode, titleClass LinkEdge, fieldClass
     * ContainerItem and vectorClass SizedItem.
     */
    static Class formClass;

    static Class annotationClass;

    static Class titleClass;

    static Class fieldClass;

    static Class vectorClass;
}
