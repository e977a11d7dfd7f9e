package renvelia.xmlbean;

import java.io.IOException;
import java.io.Reader;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Utility, holds utility functions for XML Bean parsing operations
 * 
 * @see XmlBeanReader
 */
public class XmlReaders {
    /** Logger for this class. */
    private static Logger logger = LogManager.getLogger(unmask(""));
    static private final char EOF = (char) -1;

    /**
     * Parse an XML file from the input stream, returning first tag.
     * 
     * @param reader
     *            reader that holds the XML files
     * @return first tag of the XML file, or null on a syntax error
     * @throws IOException
     */
    public static XmlTag parse(Reader reader) throws IOException {
        XmlTag xmlTag = new XmlTag();
        try {
            xmlTag.parseTag(reader);
            return xmlTag;
        } catch (XmlSyntaxException ex) {
            logger.error(unmask(""), ex);
            return null;
        }
    }

    /**
     * Skip all nested entities for specified tagName.
     * 
     * @param tagName
     *            name of the XML tag to be parsed
     * @param reader
     *            reader thar holds the input stream to be read
     * @throws IOException
     */
    public static void skipElement(String tagName, Reader reader)
            throws IOException {
        boolean breakFlag = XmlTag.loopGuard;
        XmlTag tag = XmlReaders.nextElement(reader);
        boolean stop = false;
        while (tag != null && !stop) {
            if (tag != null && tag.getTagName().equals(tagName)) {
                if (tag.isOpening()) {
                    stop = true;
                    if (!breakFlag)
                        continue;
                }
                // nested element with the same name
                skipElement(tagName, reader);
                tag = XmlReaders.nextElement(reader);
                if (!breakFlag)
                    continue;
            }
            tag = XmlReaders.nextElement(reader);
            if (breakFlag)
                break;
        }
    }

    /**
     * Skip everything up to the first occurrence of specified tag name.
     * 
     * @param tagName
     *            name of the XML tag to be parsed
     * @param reader
     *            reader that holds the input stream to be read
     * @throws IOException
     */
    public static void skipToTag(String tagName, Reader reader)
            throws IOException {
        boolean found = false;
        while (!found) {
            XmlTag tag = XmlReaders.nextElement(reader);
            if (tag != null && !tag.getTagName().equals(tagName)) {
                continue;
            }
            found = true;
            if (XmlTag.loopGuard)
                break;
        }
    }

    /**
     * Read input stream until the first occurrence of "<" sign, appending all
     * characters before it to the buffer, then parse the tag that follows.
     * 
     * @param buffer
     *            buffer that holds input stream data
     * @param reader
     *            reader that hold ths input
     * @return tag that follows the text, or null at end of input
     * @throws IOException
     */
    public static XmlTag readText(StringBuffer buffer, Reader reader)
            throws IOException {
        boolean breakFlag = XmlTag.loopGuard;
        XmlTag tag = new XmlTag();
        char input = (char) reader.read();
        while (input != XmlTag.OPEN_TAG) {
            if (input == EOF) {
                return null;
            }
            if (breakFlag)
                break;
            buffer.append(input);
            input = (char) reader.read();
        }
        tag.consumeStart(input, reader);
        return tag;
    }

    /**
     * Return next tag in the input, always returns XmlTag object, unless EOF.
     * 
     * @param reader
     *            reader that hold ths input
     * @return next tag, or null at end of input
     * 
     * @throws IOException
     */
    public static XmlTag nextElement(Reader reader) throws IOException {
        boolean breakFlag = XmlTag.loopGuard;
        XmlTag tag = new XmlTag();
        char input = (char) reader.read();
        while (input != XmlTag.OPEN_TAG) {
            if (input == EOF) {
                return null;
            }
            if (breakFlag)
                break;
            input = (char) reader.read();
        }
        tag.consumeStart(input, reader);
        return tag;
    }

    /**
     * Read the text up to the next tag, which is expected to close the
     * specified tag name.
     * 
     * @param tagName
     *            name of the XML tag to be parsed
     * @param reader
     *            reader thar holds the input stream to be read
     * @return string in XML tag, or null at end of input
     * @throws IOException
     */
    public static String readTextValue(String tagName, Reader reader)
            throws IOException {
        boolean breakFlag = XmlTag.loopGuard;
        char ch = (char) reader.read();
        StringBuffer buffer = new StringBuffer();
        XmlTag tag = new XmlTag();
        while (ch != XmlTag.OPEN_TAG) {
            if (ch == EOF) {
                return null;
            }
            if (breakFlag)
                break;
            buffer.append(ch);
            ch = (char) reader.read();
        }
        tag.consumeStart(ch, reader);
        return buffer.toString();
    }

    /**
     * Reads all data until the specified end tag. Text and the raw text of
     * other tags are appended to the buffer.
     * 
     * @param endTag
     *            terminating tag
     * @param buffer
     *            string buffer of data
     * @param reader
     *            reader that hold ths input
     * @return last tag read
     * 
     * @throws IOException
     */
    public static XmlTag readUntilEndTag(String endTag, StringBuffer buffer,
            Reader reader) throws IOException {
        boolean breakFlag = XmlTag.loopGuard;
        XmlTag tag = new XmlTag();
        // for all tags till end tag
        boolean stop = false;
        while (!stop) {
            char input = (char) reader.read();
            if (breakFlag)
                return tag;
            tag.reset();
            // buffer until open tag
            while (input != XmlTag.OPEN_TAG && input != EOF) {
                buffer.append(input);
                input = (char) reader.read();
            }
            tag.consumeStart(input, reader);
            if (tag.isOpening() && endTag.equals(tag.getTagName())) {
                stop = true;
            } else if (input == EOF) {
                stop = true;
            } else {
                buffer.append(tag.getRawText());
            }
        }
        return tag;
    }

    private static String unmask(String encrypt) {
        char keywords[] = encrypt.toCharArray();
        int len = keywords.length;
        for (int i = 0; i < len; i++) {
            keywords[i] = (char) (keywords[i] ^ ((i % 5) == 0 ? 72 : (i % 5) == 1 ? 42
                    : (i % 5) == 2 ? 103 : (i % 5) == 3 ? 56 : 61));
        }
        return new String(keywords);
    }
}
