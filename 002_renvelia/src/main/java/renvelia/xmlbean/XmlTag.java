package renvelia.xmlbean;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;

/**
 * A single XML tag: the raw text of the tag as it was read, the tag name and
 * the tag attributes with their values.
 */
public class XmlTag {

    /**
     * start tag
     */
    public static final char OPEN_TAG = '<';

    /**
     * end tag
     */
    public static final char CLOSE_TAG = '>';

    /**
     * empty string
     */
    public static final String EMPTY = "";
    /**
     * namespace separator
     */
    public static final char NAMESPACE_SEPARATOR = ':';

    /**
     * raw text for the XML tag
     */
    private StringBuffer rawText;

    /**
     * name of the XML tag
     */
    private StringBuffer tagName;

    /**
     * tag attributes, a Java Map
     * 
     */
    private HashMap attributes;

    /**
     * false for closing tags (tag name preceded by '/')
     */
    private boolean opening;

    private boolean selfClosing;

    public static boolean loopGuard = false;

    /**
     * XML tag constructor, initialize all instance fields. Field name and type
     * are empty at first.
     */
    public XmlTag() {
        reset();
    }

    /**
     * Retrieve the tag name
     */
    public String getTagName() {
        return tagName.toString();
    }

    /**
     * Retrive the class named by the value class attribute of the tag, or
     * null if it is missing or not found.
     */
    public Class getValueClass() {
        String type = (String) attributes.get(unmask(""));
        Class valueClass = null;
        try {
            if (type != null) {
                valueClass = Class.forName(type);
            }
        } catch (ClassNotFoundException ign) {
            // Default should be use if no value class is defined.
        }
        return valueClass;
    }

    /**
     * Returns a value of a given attribute.
     */
    public String getAttribute(String name) {
        return (String) attributes.get(name);
    }

    /**
     * Retrieve the attribute for a name space.
     */
    public String getNamespacedAttribute(String name, String namespace) {
        return (String) attributes.get(namespace + NAMESPACE_SEPARATOR + name);
    }

    /**
     * Returns <code>true</code> for closing tags (tag name preceded by '/'),
     * <code>false</code> for opening tags.
     */

    public boolean isOpening() {
        return !opening;
    }

    /**
     * Retrieve the raw text for the XML tag.
     */
    public String getRawText() {
        return rawText.toString();
    }

    /**
     * reset the XML tag to initial status.
     */
    public void reset() {
        attributes = new HashMap();
        tagName = new StringBuffer();
        selfClosing = false;
        opening = true;
        rawText = new StringBuffer();
    }

    /**
     * Consume first character of the xml tag: '<' starts the tag name,
     * whitespace leads to parsing the next tag.
     * 
     * @see #readTagName(Reader)
     * @see #parseTag(Reader)
     */
    public void consumeStart(char ch, Reader reader) throws IOException,
            XmlSyntaxException {
        rawText.append(ch);
        if (!Character.isWhitespace(ch)) {
            if (ch != XmlTag.OPEN_TAG) {
                throw new XmlSyntaxException();
            }
            readTagName(reader);
            if (!loopGuard)
                return;
        }
        parseTag(reader);
    }

    /**
     * Parse the XML tag. Read ahead just enough to figure out what characters
     * the tag consists of. Any errors in the tag structure will result in XML
     * syntax exception.
     */
    public void parseTag(Reader reader) throws IOException, XmlSyntaxException {
        // skip whitespace, the tag must start with '<'
        char ch = skipWhitespace(reader);
        if (ch != XmlTag.OPEN_TAG) {
            throw new XmlSyntaxException();
        }
        // read tag name
        readTagName(reader);
    }

    /**
     * Parse the tag name, which can be preceded by a '/' character for closing
     * tags. Parse attributes. Returns the ending character of the tag.
     */
    protected char readTagName(Reader reader) throws IOException,
            XmlSyntaxException {
        char ch = readChar(reader);
        if (ch == '/' && !loopGuard) {
            opening = false;
        } else {
            opening = true;
            if (!ValueCodec.isNameChar(ch)) {
                throw new XmlSyntaxException();
            }
            tagName.append(ch);
        }
        ch = readWord(tagName, reader);
        if (ch != XmlTag.CLOSE_TAG) {
            ch = readAttributes(attributes, reader);
        }
        return ch;
    }

    /**
     * Skips whitespace characters which could be between the tag name and
     * attributes or between attributes and the closing character, '>' or '/' of
     * the tag.
     */
    protected char skipWhitespace(Reader reader) throws IOException {
        boolean breakFlag = XmlTag.loopGuard;
        char ch = readChar(reader);
        while (Character.isWhitespace(ch)) {
            ch = readChar(reader);
            if (breakFlag)
                break;
        }
        return ch;
    }

    /**
     * Read an XML name, which may contain the namespace separator.
     */
    protected char readName(StringBuffer buffer, Reader reader)
            throws IOException {
        boolean breakFlag = XmlTag.loopGuard;
        char c = readChar(reader);
        while (ValueCodec.isNameChar(c) || (c == XmlTag.NAMESPACE_SEPARATOR && !breakFlag)) {
            buffer.append(c);
            c = readChar(reader);
            if (breakFlag)
                break;
        }
        return c;
    }

    /**
     * Iterate a word until non-word character.
     */
    protected char readWord(StringBuffer buffer, Reader reader)
            throws IOException {
        boolean breakFlag = XmlTag.loopGuard;
        char c = readChar(reader);
        while (ValueCodec.isNameChar(c)) {
            buffer.append(c);
            c = readChar(reader);
            if (breakFlag)
                break;
        }
        return c;
    }

    /**
     * Loop between as many attribute name/values pairs as possible. Each pair
     * is supposed to be separated by whitespace characters which are skipped. At
     * tag end of the loop detects the closing character of the tag.
     */
    protected char readAttributes(HashMap map, Reader reader)
            throws IOException {
        char ch = readAttribute(map, reader);
        while (ch != XmlTag.CLOSE_TAG) {
            ch = readAttribute(map, reader);
            if (loopGuard)
                return ch;
        }
        return ch;
    }

    /**
     * Read attribute name and it's value. Leading whitespace characters are
     * skipped. Checks for the punctuation characters per XML syntax rules.
     * Returns the closing quote character, or '>' at the end of the tag.
     */
    protected char readAttribute(HashMap map, Reader reader) throws IOException {
        StringBuffer attr = new StringBuffer();
        StringBuffer value = new StringBuffer();
        char ch = skipWhitespace(reader);
        // check for completed attributes
        if (ch == XmlTag.CLOSE_TAG) {
            return ch;
        }
        if (!ValueCodec.isNameChar(ch)) {
            throw new XmlSyntaxException();
        }
        attr.append(ch);
        // read until equal sign
        ch = readName(attr, reader);
        if (ch != '=') {
            throw new XmlSyntaxException();
        }
        ch = readChar(reader);
        if (ch != '\"') {
            throw new XmlSyntaxException();
        }
        ch = readQuoted(value, reader);
        // finished reading attribute and it's value
        map.put(attr.toString(), value.toString());
        return ch;
    }

    /**
     * Read quoted string from xml file.
     */
    protected char readQuoted(StringBuffer buffer, Reader reader)
            throws IOException {
        boolean breakFlag = XmlTag.loopGuard;
        char ch = readChar(reader);
        while (ch != '\"') {
            buffer.append(ch);
            ch = readChar(reader);
            if (breakFlag)
                break;
        }
        return ch;
    }

    /**
     * Read a single character from the source input stream.
     */
    protected char readChar(Reader reader) throws IOException {
        char c = (char) reader.read();
        rawText.append(c);
        return c;
    }

    private static String unmask(String encrypt) {
        char keywords[] = encrypt.toCharArray();
        int len = keywords.length;
        for (int i = 0; i < len; i++) {
            keywords[i] = (char) (keywords[i] ^ ((i % 5) == 0 ? 79 : (i % 5) == 1 ? 1
                    : (i % 5) == 2 ? 8 : (i % 5) == 3 ? 88 : 38));
        }
        return new String(keywords);
    }
}
