/*
 * Converts between a Swing StyledDocument and a small HTML dialect built from p, font, i, b, u, br
 * and a tags. toHtml walks the document's element tree depth first. It opens a p and font pair for
 * each paragraph element and wraps each leaf's entity-escaped text in font, style and optional a
 * tags taken from its character attributes. fromHtml goes the other way: it reads text and tags in
 * turn through XmlReaders, keeps one running attribute set that each tag switches or updates, and
 * inserts the collapsed, unescaped text with it at a moving offset. Both directions share the
 * static entity table, which the first constructor call fills, and the size conversions
 * toTwipIndent and toHtmlIndent, which can map sizes to levels.
 */
package renvelia.border;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.jdom.Attribute;

import renvelia.v.xml.XmlElement;
import renvelia.edit.StyleEditor;
import renvelia.item.ValueItem;
import renvelia.xmlbean.XmlReaders;
import renvelia.xmlbean.XmlTag;
import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.util.ValueFormatter;

/**
 * Converts styled text documents to and from HTML markup.
 */
public class HtmlConverter {

    /**
     * Base and step used when converting sizes as levels.
     *
     * @see #toHtmlIndent
     * @see #toTwipIndent
     */
    private final static int DEFAULT_LEVEL_BASE = 8;
    /**
     * DEFAULT_LEVEL_BASE is the document size that level 1 maps to, and each level above it adds
     * 2, not DEFAULT_LEVEL_STEP. DEFAULT_LEVEL_STEP is only the value toTwipIndent writes for a
     * size of zero or less when levels are off.
     */
    private final static int DEFAULT_LEVEL_STEP = 3;

    /**
     * Default text size.
     *
     * @see #getSize
     * @see #getParagraphFontSize
     */
    public final static int DEFAULT_SIZE = 12;

    /**
     * Empty string.
     */
    public final static String EMPTY_STRING = "";

    /**
     * Default text color.
     *
     * @see #getForeground
     */
    public final static Color DEFAULT_COLOR = Color.black;

    /**
     * Default paragraph alignment.
     *
     * @see #getAlignment
     */
    public final static int DEFAULT_ALIGNMENT = StyleConstants.ALIGN_LEFT;

    /**
     * Default instance.
     */
    private static HtmlConverter instance;

    /**
     * Map of characters to HTML entities. Key is the character, value is the entity.
     */
    private static HashMap entityMap;
    /**
     * Second reverse-lookup table for unescapeText, keyed by a one-character string like
     * entityMap. entityName searches it only when no value in entityMap matches, and it is filled
     * once in the constructor in the same way.
     */
    private static HashMap spaceMap;


    /**
     * Level values and their converted equivalents, matched by index.
     */
    private final static int[] sourceLevels = {};
    /**
     * Both tables are empty, so indexOf always returns -1 on them and toHtmlIndent and
     * toTwipIndent always fall through to their formulas. Any entry added to one table needs its
     * partner at the same index in the other, because each method looks up in one array and
     * returns from the other.
     */
    private final static int[] targetLevels = {};

    /**
     * Read only by insertText. When true, the rebuilt text goes through unescapeText before
     * insertion, and when false, entity text such as &amp; is inserted as written. Whitespace runs
     * are reduced to one space whatever this holds.
     */
    private boolean collapseWhitespace = true;


    /**
     * Static, so every instance shares it. Each constructor call replaces it with a new empty
     * Vector, and each toHtml call empties the current one before converting.
     */
    private static Vector collected;

    /**
     * Returns default instance.
     */
    public static HtmlConverter getInstance() {
        // Created on the first call and kept for later calls. A later direct construction of
        // HtmlConverter still replaces the shared collected Vector, so this instance's
        // getCollected then returns the new one.
        if (instance == null) {
            instance = new HtmlConverter();
        }
        return instance;
    }


    /**
     * HtmlConverter constructor.
     * Sets up the character-to-entity table.
     */
    public HtmlConverter() {

        // The table is static and filled only while it is null, so only the first construction
        // builds it and every later instance reuses the same map. Keys are one-character strings
        // rather than Characters because escapeChar looks them up with a String and entityName
        // returns the key itself as the decoded text.
        if (entityMap == null) {
            // set up entity mapping table
            entityMap = new HashMap();

            // Each put maps one character to the entity text that escapeChar writes in its place.
            // unescapeText uses the same pairs in reverse, so a value must not appear under two
            // keys, or the reverse lookup would depend on HashMap iteration order.
            entityMap.put(Character.toString((char) 160), "&nbsp;");
            entityMap.put(Character.toString((char) 161), "&iexcl;");
            entityMap.put(Character.toString((char) 162), "&cent;");
            entityMap.put(Character.toString((char) 163), "&pound;");
            entityMap.put(Character.toString((char) 164), "&curren;");
            entityMap.put(Character.toString((char) 165), "&yen;");
            entityMap.put(Character.toString((char) 166), "&brvbar;");
            entityMap.put(Character.toString((char) 167), "&sect;");
            entityMap.put(Character.toString((char) 168), "&uml;");
            entityMap.put(Character.toString((char) 169), "&copy;");
            entityMap.put(Character.toString((char) 170), "&ordf;");
            entityMap.put(Character.toString((char) 171), "&laquo;");
            entityMap.put(Character.toString((char) 172), "&not;");
            entityMap.put(Character.toString((char) 173), "&shy;");
            entityMap.put(Character.toString((char) 174), "&reg;");
            entityMap.put(Character.toString((char) 175), "&macr;");
            entityMap.put(Character.toString((char) 176), "&deg;");
            entityMap.put(Character.toString((char) 177), "&plusmn;");
            entityMap.put(Character.toString((char) 178), "&sup2;");
            entityMap.put(Character.toString((char) 179), "&sup3;");
            entityMap.put(Character.toString((char) 180), "&acute;");
            entityMap.put(Character.toString((char) 181), "&micro;");
            entityMap.put(Character.toString((char) 182), "&para;");
            entityMap.put(Character.toString((char) 183), "&middot;");
            entityMap.put(Character.toString((char) 184), "&cedil;");
            entityMap.put(Character.toString((char) 185), "&sup1;");
            entityMap.put(Character.toString((char) 186), "&ordm;");
            entityMap.put(Character.toString((char) 187), "&raquo;");
            entityMap.put(Character.toString((char) 188), "&frac14;");
            entityMap.put(Character.toString((char) 189), "&frac12;");
            entityMap.put(Character.toString((char) 190), "&frac34;");
            entityMap.put(Character.toString((char) 191), "&iquest;");
            entityMap.put(Character.toString((char) 192), "&Agrave;");
            entityMap.put(Character.toString((char) 193), "&Aacute;");
            entityMap.put(Character.toString((char) 194), "&Acirc;");
            entityMap.put(Character.toString((char) 195), "&Atilde;");
            entityMap.put(Character.toString((char) 196), "&Auml;");
            entityMap.put(Character.toString((char) 197), "&Aring;");
            entityMap.put(Character.toString((char) 198), "&AElig;");
            entityMap.put(Character.toString((char) 199), "&Ccedil;");
            entityMap.put(Character.toString((char) 200), "&Egrave;");
            entityMap.put(Character.toString((char) 201), "&Eacute;");
            entityMap.put(Character.toString((char) 202), "&Ecirc;");
            entityMap.put(Character.toString((char) 203), "&Euml;");
            entityMap.put(Character.toString((char) 204), "&Igrave;");
            entityMap.put(Character.toString((char) 205), "&Iacute;");
            entityMap.put(Character.toString((char) 206), "&Icirc;");
            entityMap.put(Character.toString((char) 207), "&Iuml;");
            entityMap.put(Character.toString((char) 208), "&ETH;");
            entityMap.put(Character.toString((char) 209), "&Ntilde;");
            entityMap.put(Character.toString((char) 210), "&Ograve;");
            entityMap.put(Character.toString((char) 211), "&Oacute;");
            entityMap.put(Character.toString((char) 212), "&Ocirc;");
            entityMap.put(Character.toString((char) 213), "&Otilde;");
            entityMap.put(Character.toString((char) 214), "&Ouml;");
            entityMap.put(Character.toString((char) 215), "&times;");
            entityMap.put(Character.toString((char) 216), "&Oslash;");
            entityMap.put(Character.toString((char) 217), "&Ugrave;");
            entityMap.put(Character.toString((char) 218), "&Uacute;");
            entityMap.put(Character.toString((char) 219), "&Ucirc;");
            entityMap.put(Character.toString((char) 220), "&Uuml;");
            entityMap.put(Character.toString((char) 221), "&Yacute;");
            entityMap.put(Character.toString((char) 222), "&THORN;");
            entityMap.put(Character.toString((char) 223), "&szlig;");
            entityMap.put(Character.toString((char) 224), "&agrave;");
            entityMap.put(Character.toString((char) 225), "&aacute;");
            entityMap.put(Character.toString((char) 226), "&acirc;");
            entityMap.put(Character.toString((char) 227), "&atilde;");
            entityMap.put(Character.toString((char) 228), "&auml;");
            entityMap.put(Character.toString((char) 229), "&aring;");
            entityMap.put(Character.toString((char) 230), "&aelig;");
            entityMap.put(Character.toString((char) 231), "&ccedil;");
            entityMap.put(Character.toString((char) 232), "&egrave;");
            entityMap.put(Character.toString((char) 233), "&eacute;");
            entityMap.put(Character.toString((char) 234), "&ecirc;");
            entityMap.put(Character.toString((char) 235), "&euml;");
            entityMap.put(Character.toString((char) 236), "&igrave;");
            entityMap.put(Character.toString((char) 237), "&iacute;");
            entityMap.put(Character.toString((char) 238), "&icirc;");
            entityMap.put(Character.toString((char) 239), "&iuml;");
            entityMap.put(Character.toString((char) 240), "&eth;");
            entityMap.put(Character.toString((char) 241), "&ntilde;");
            entityMap.put(Character.toString((char) 242), "&ograve;");
            entityMap.put(Character.toString((char) 243), "&oacute;");
            entityMap.put(Character.toString((char) 244), "&ocirc;");
            entityMap.put(Character.toString((char) 245), "&otilde;");
            entityMap.put(Character.toString((char) 246), "&ouml;");
            entityMap.put(Character.toString((char) 247), "&divide;");
            entityMap.put(Character.toString((char) 248), "&oslash;");
            entityMap.put(Character.toString((char) 249), "&ugrave;");
            entityMap.put(Character.toString((char) 250), "&uacute;");
            entityMap.put(Character.toString((char) 251), "&ucirc;");
            entityMap.put(Character.toString((char) 252), "&uuml;");
            entityMap.put(Character.toString((char) 253), "&yacute;");
            entityMap.put(Character.toString((char) 254), "&thorn;");
            entityMap.put(Character.toString((char) 255), "&yuml;");

            entityMap.put(Character.toString((char) 402), "&fnof;");

            entityMap.put(Character.toString((char) 913), "&Alpha;");
            entityMap.put(Character.toString((char) 914), "&Beta;");
            entityMap.put(Character.toString((char) 915), "&Gamma;");
            entityMap.put(Character.toString((char) 916), "&Delta;");
            entityMap.put(Character.toString((char) 917), "&Epsilon;");
            entityMap.put(Character.toString((char) 918), "&Zeta;");
            entityMap.put(Character.toString((char) 919), "&Eta;");
            entityMap.put(Character.toString((char) 920), "&Theta;");
            entityMap.put(Character.toString((char) 921), "&Iota;");
            entityMap.put(Character.toString((char) 922), "&Kappa;");
            entityMap.put(Character.toString((char) 923), "&Lambda;");
            entityMap.put(Character.toString((char) 924), "&Mu;");
            entityMap.put(Character.toString((char) 925), "&Nu;");
            entityMap.put(Character.toString((char) 926), "&Xi;");
            entityMap.put(Character.toString((char) 927), "&Omicron;");
            entityMap.put(Character.toString((char) 928), "&Pi;");
            entityMap.put(Character.toString((char) 929), "&Rho;");
            entityMap.put(Character.toString((char) 931), "&Sigma;");
            entityMap.put(Character.toString((char) 932), "&Tau;");
            entityMap.put(Character.toString((char) 933), "&Upsilon;");
            entityMap.put(Character.toString((char) 934), "&Phi;");
            entityMap.put(Character.toString((char) 935), "&Chi;");
            entityMap.put(Character.toString((char) 936), "&Psi;");
            entityMap.put(Character.toString((char) 937), "&Omega;");
            entityMap.put(Character.toString((char) 945), "&alpha;");
            entityMap.put(Character.toString((char) 946), "&beta;");
            entityMap.put(Character.toString((char) 947), "&gamma;");
            entityMap.put(Character.toString((char) 948), "&delta;");
            entityMap.put(Character.toString((char) 949), "&epsilon;");
            entityMap.put(Character.toString((char) 950), "&zeta;");
            entityMap.put(Character.toString((char) 951), "&eta;");
            entityMap.put(Character.toString((char) 952), "&theta;");
            entityMap.put(Character.toString((char) 953), "&iota;");
            entityMap.put(Character.toString((char) 954), "&kappa;");
            entityMap.put(Character.toString((char) 955), "&lambda;");
            entityMap.put(Character.toString((char) 956), "&mu;");
            entityMap.put(Character.toString((char) 957), "&nu;");
            entityMap.put(Character.toString((char) 958), "&xi;");
            entityMap.put(Character.toString((char) 959), "&omicron;");
            entityMap.put(Character.toString((char) 960), "&pi;");
            entityMap.put(Character.toString((char) 961), "&rho;");
            entityMap.put(Character.toString((char) 962), "&sigmaf;");
            entityMap.put(Character.toString((char) 963), "&sigma;");
            entityMap.put(Character.toString((char) 964), "&tau;");
            entityMap.put(Character.toString((char) 965), "&upsilon;");
            entityMap.put(Character.toString((char) 966), "&phi;");
            entityMap.put(Character.toString((char) 967), "&chi;");
            entityMap.put(Character.toString((char) 968), "&psi;");
            entityMap.put(Character.toString((char) 969), "&omega;");
            entityMap.put(Character.toString((char) 977), "&thetasym;");
            entityMap.put(Character.toString((char) 978), "&upsih;");
            entityMap.put(Character.toString((char) 982), "&piv;");

            entityMap.put(Character.toString((char) 8226), "&bull;");
            entityMap.put(Character.toString((char) 8230), "&hellip;");
            entityMap.put(Character.toString((char) 8242), "&prime;");
            entityMap.put(Character.toString((char) 8243), "&Prime;");
            entityMap.put(Character.toString((char) 8254), "&oline;");
            entityMap.put(Character.toString((char) 8260), "&frasl;");
            entityMap.put(Character.toString((char) 8472), "&weierp;");
            entityMap.put(Character.toString((char) 8465), "&image;");
            entityMap.put(Character.toString((char) 8476), "&real;");
            entityMap.put(Character.toString((char) 8482), "&trade;");
            entityMap.put(Character.toString((char) 8501), "&alefsym;");
            entityMap.put(Character.toString((char) 8592), "&larr;");
            entityMap.put(Character.toString((char) 8593), "&uarr;");
            entityMap.put(Character.toString((char) 8594), "&rarr;");
            entityMap.put(Character.toString((char) 8595), "&darr;");
            entityMap.put(Character.toString((char) 8596), "&harr;");
            entityMap.put(Character.toString((char) 8629), "&crarr;");
            entityMap.put(Character.toString((char) 8656), "&lArr;");
            entityMap.put(Character.toString((char) 8657), "&uArr;");
            entityMap.put(Character.toString((char) 8658), "&rArr;");
            entityMap.put(Character.toString((char) 8659), "&dArr;");
            entityMap.put(Character.toString((char) 8660), "&hArr;");
            entityMap.put(Character.toString((char) 8704), "&forall;");
            entityMap.put(Character.toString((char) 8706), "&part;");
            entityMap.put(Character.toString((char) 8707), "&exist;");
            entityMap.put(Character.toString((char) 8709), "&empty;");
            entityMap.put(Character.toString((char) 8711), "&nabla;");
            entityMap.put(Character.toString((char) 8712), "&isin;");
            entityMap.put(Character.toString((char) 8713), "&notin;");
            entityMap.put(Character.toString((char) 8715), "&ni;");
            entityMap.put(Character.toString((char) 8719), "&prod;");
            entityMap.put(Character.toString((char) 8721), "&sum;");
            entityMap.put(Character.toString((char) 8722), "&minus;");
            entityMap.put(Character.toString((char) 8727), "&lowast;");
            entityMap.put(Character.toString((char) 8730), "&radic;");
            entityMap.put(Character.toString((char) 8733), "&prop;");
            entityMap.put(Character.toString((char) 8734), "&infin;");
            entityMap.put(Character.toString((char) 8736), "&ang;");
            entityMap.put(Character.toString((char) 8743), "&and;");
            entityMap.put(Character.toString((char) 8744), "&or;");
            entityMap.put(Character.toString((char) 8745), "&cap;");
            entityMap.put(Character.toString((char) 8746), "&cup;");
            entityMap.put(Character.toString((char) 8747), "&int;");
            entityMap.put(Character.toString((char) 8756), "&there4;");
            entityMap.put(Character.toString((char) 8764), "&sim;");
            entityMap.put(Character.toString((char) 8773), "&cong;");
            entityMap.put(Character.toString((char) 8776), "&asymp;");
            entityMap.put(Character.toString((char) 8800), "&ne;");
            entityMap.put(Character.toString((char) 8801), "&equiv;");
            entityMap.put(Character.toString((char) 8804), "&le;");
            entityMap.put(Character.toString((char) 8805), "&ge;");
            entityMap.put(Character.toString((char) 8834), "&sub;");
            entityMap.put(Character.toString((char) 8835), "&sup;");
            entityMap.put(Character.toString((char) 8836), "&nsub;");
            entityMap.put(Character.toString((char) 8838), "&sube;");
            entityMap.put(Character.toString((char) 8839), "&supe;");
            entityMap.put(Character.toString((char) 8853), "&oplus;");
            entityMap.put(Character.toString((char) 8855), "&otimes;");
            entityMap.put(Character.toString((char) 8869), "&perp;");
            entityMap.put(Character.toString((char) 8901), "&sdot;");
            entityMap.put(Character.toString((char) 8968), "&lceil;");
            entityMap.put(Character.toString((char) 8969), "&rceil;");
            entityMap.put(Character.toString((char) 8970), "&lfloor;");
            entityMap.put(Character.toString((char) 8971), "&rfloor;");
            entityMap.put(Character.toString((char) 9001), "&lang;");
            entityMap.put(Character.toString((char) 9002), "&rang;");
            entityMap.put(Character.toString((char) 9674), "&loz;");
            entityMap.put(Character.toString((char) 9824), "&spades;");
            entityMap.put(Character.toString((char) 9827), "&clubs;");
            entityMap.put(Character.toString((char) 9829), "&hearts;");
            entityMap.put(Character.toString((char) 9830), "&diams;");

            // These values are the entities for the markup characters plus one numeric reference.
            // Escaping them keeps leaf text from being read back by fromHtml as tags or entities,
            // so a literal less-than sign survives a round trip as text.
            entityMap.put(Character.toString((char) 9), "&#9;");
            entityMap.put(Character.toString((char) 34), "&quot;");
            entityMap.put(Character.toString((char) 38), "&amp;");
            entityMap.put(Character.toString((char) 60), "&lt;");
            entityMap.put(Character.toString((char) 62), "&gt;");

            entityMap.put(Character.toString((char) 338), "&OElig;");
            entityMap.put(Character.toString((char) 339), "&oelig;");
            entityMap.put(Character.toString((char) 352), "&Scaron;");
            entityMap.put(Character.toString((char) 353), "&scaron;");
            entityMap.put(Character.toString((char) 376), "&Yuml;");
            entityMap.put(Character.toString((char) 710), "&circ;");
            entityMap.put(Character.toString((char) 732), "&tilde;");

            entityMap.put(Character.toString((char) 8194), "&ensp;");
            entityMap.put(Character.toString((char) 8195), "&emsp;");
            entityMap.put(Character.toString((char) 8201), "&thinsp;");
            entityMap.put(Character.toString((char) 8204), "&zwnj;");
            entityMap.put(Character.toString((char) 8205), "&zwj;");
            entityMap.put(Character.toString((char) 8206), "&lrm;");
            entityMap.put(Character.toString((char) 8207), "&rlm;");
            entityMap.put(Character.toString((char) 8211), "&ndash;");
            entityMap.put(Character.toString((char) 8212), "&mdash;");
            entityMap.put(Character.toString((char) 8216), "&lsquo;");
            entityMap.put(Character.toString((char) 8217), "&rsquo;");
            entityMap.put(Character.toString((char) 8218), "&sbquo;");
            entityMap.put(Character.toString((char) 8220), "&ldquo;");
            entityMap.put(Character.toString((char) 8221), "&rdquo;");
            entityMap.put(Character.toString((char) 8222), "&bdquo;");
            entityMap.put(Character.toString((char) 8224), "&dagger;");
            entityMap.put(Character.toString((char) 8225), "&Dagger;");
            entityMap.put(Character.toString((char) 8240), "&permil;");
            entityMap.put(Character.toString((char) 8249), "&lsaquo;");
            entityMap.put(Character.toString((char) 8250), "&rsaquo;");
            entityMap.put(Character.toString((char) 8364), "&euro;");
        }

        // Filled once, like entityMap, with a single entry keyed by one space. It is consulted
        // only by entityName, after entityMap.
        if (spaceMap == null) {
            // set up space mapping table
            spaceMap = new HashMap();

            spaceMap.put(" ", unscramble(""));
        }

        // Runs on every construction, not only the first, unlike the two tables above.
        collected = new Vector(1, 1);
    }

    /**
     * Whether entities in inserted text are converted back to characters.
     */
    public void setCollapseWhitespace(boolean collapse) {
        // Only unescaping depends on this flag. The reduction of whitespace runs in insertText
        // happens either way.
        collapseWhitespace = collapse;
    }

    /**
     * Get collected items, if any, during Html conversion.
     */
    public Vector getCollected() {
        // The same Vector object is returned each time, so a caller holding it sees it emptied
        // when the next toHtml starts.
        return collected;
    }


    /**
     * Translate the whole document into its Html version.
     */
    public String toHtml(StyledDocument doc, boolean useLevels) {
        // The range 0 to getLength() covers the whole document. useLevels selects the level
        // mapping of toTwipIndent for leaf sizes and paragraph sizes alike.
        return toHtml(doc, 0, doc.getLength(), useLevels);
    }

    public String toHtml(StyledDocument doc) {
        // Same as the two-argument form with levels off, so sizes are written unchanged.
        return toHtml(doc, 0, doc.getLength(), false);
    }

    /**
     * Translate the indicated document range into its Html version.
     */
    public String toHtml(StyledDocument doc, int start, int end) {
        // Levels are off here too; the range is clipped per leaf in the four-argument form.
        return toHtml(doc, start, end, false);
    }

    /**
     * Builds the markup in one pass over ElementIterator, which returns a paragraph before its
     * leaves, so each paragraph's p and font are already open when its leaves are appended. Each
     * paragraph closes the previous paragraph's font and p before opening its own, and the last
     * pair is closed after the loop only if something was written. For example, paragraphs "ab"
     * and "c" give p and font for the first, its leaf font, then </font></p>, a second p and font
     * followed by a br, its leaf font, and a final </font></p>.
     */
    public String toHtml(StyledDocument doc, int start, int end, boolean useLevels) {

        final boolean b = StyledTextBlock.debugMode;
        // Stays 1 until a leaf or paragraph element that overlaps the range is handled. The
        // closing markup after the loop depends on it, so an untouched range adds nothing.
        int nothingWritten = 1;         // 0 once a leaf or paragraph was written
        StringBuffer buffer = new StringBuffer();
        ElementIterator iter;
        Element el;
        AttributeSet attrs;             // queried (final) attributes for an element
        StringBuffer innerBuf;          // intermediate for leaf element content
        boolean firstParagraph = true;
        int closing;                    // closing markup is appended when this is 0

        // iterate through doc-elements, convert into Html
        iter = new ElementIterator(doc);
        // Emptying happens on the shared Vector, so a reference obtained earlier from getCollected
        // is cleared too.
        collected.removeAllElements();
        while (true) {
            el = iter.next();
            if (el == null) {
                // Iterator exhausted: closing takes nothingWritten, so the final closing tags are
                // added only when some element was handled. When debugMode is off this is the only
                // exit from the loop, and the offsets assigned to closing below are always
                // overwritten here.
                closing = nothingWritten;
                break;
            }
            int startOffset = el.getStartOffset();
            int endOffset = el.getEndOffset();
            closing = endOffset;
            if (b) {
                break;
            }

            // Elements that end before the range are skipped. One that ends exactly at start is
            // not skipped, so a leaf touching start yields empty text and writes no font tag, yet
            // still counts as written.
            if (endOffset < start) {
                continue;
            }

            closing = startOffset;
            if (b) {
                break;
            }
            // Elements that start after end are skipped, but the iterator still visits them, so
            // the loop always runs over the whole tree whatever the range.
            if (startOffset > end) {
                continue;
            }

            // Only leaves carry text. With debugMode off, the continue after this block keeps a
            // leaf from also being tested as a paragraph.
            if (el instanceof AbstractDocument.LeafElement) {

                attrs = el.getAttributes();
                innerBuf = new StringBuffer();
                nothingWritten = 0;

                try {
                    // The leaf is clipped to the requested range. For example, a leaf spanning 5
                    // to 20 with start 10 and end 15 contributes the text from offset 10 with
                    // length 5.
                    if (startOffset < start) {
                        startOffset = start;
                    }
                    if (endOffset > end) {
                        endOffset = end;
                    }
                    // appendEscapedLines drops line terminators and replaces every character that
                    // has an entity, so innerBuf holds text ready to place inside markup.
                    appendEscapedLines(doc.getText(startOffset, (endOffset - startOffset)), innerBuf);
                } catch (BadLocationException ble) {
                    ble.printStackTrace();
                    // A bad offset abandons the whole conversion and returns an empty string
                    // instead of partial markup.
                    return "";
                }

                // Empty runs write nothing, so no empty font tag is produced for them.
                if (innerBuf.length() > 0) {
                    boolean italic;
                    boolean bold;
                    boolean underline;
                    int size;
                    String family;
                    Color foreground;
                    ValueItem elm;

                    italic = isItalic(attrs);
                    bold = isBold(attrs);
                    underline = isUnderline(attrs);
                    // Leaf sizes go through toTwipIndent. With useLevels, a size of 12 is written
                    // as 3, since (12 - 8) / 2 + 1 = 3. Without it, a positive size is written as
                    // it is.
                    size = toTwipIndent(getSize(attrs), useLevels);
                    family = getFamily(attrs);
                    foreground = getForeground(attrs);
                    // When getStyleOf returns an item, it is written as a tag nested inside the
                    // font tag. fromHtml reads that tag's type, href, selected and name attributes
                    // back into a new ValueItem.
                    elm = StyleEditor.getStyleOf(attrs);

                    // append leaf element
                    buffer.append("<font");
                    buffer.append(" size=\"" + size + "\"");
                    buffer.append(" face=\"" + family + "\"");
                    // The color text produced here is what fromHtml later hands to
                    // ValueFormatter.parseColor when it reads the color attribute.
                    buffer.append(" color=\"" + ValueFormatter.formatColor(foreground) + "\"");
                    buffer.append(">");
                    if (elm != null) {
                        appendElementTag(elm, buffer, startOffset, endOffset);
                    }
                    // intermediate tree
                    if (italic) {
                        // Opened in the order i, b, u and closed below in reverse, so the tags
                        // nest properly around the leaf text.
                        buffer.append("<i>");
                    }
                    if (bold) {
                        buffer.append("<b>");
                    }
                    if (underline) {
                        buffer.append("<u>");
                    }
                    // leaf
                    buffer.append(innerBuf);
                    // intermediate subtree
                    if (underline) {
                        buffer.append("</u>");
                    }
                    if (bold) {
                        buffer.append("</b>");
                    }
                    if (italic) {
                        buffer.append("</i>");
                    }
                    if (elm != null) {
                        // Closed only when appendElementTag opened a tag above. This keeps the
                        // inside-out closing order u, b, i, a, font mirrored against the opening
                        // order.
                        buffer.append("</a>");
                    }
                    buffer.append("</font>");
                }
                if (!b) {
                    continue;
                }

            }

            // paragraphs

            if (el.getName().equals(AbstractDocument.ParagraphElementName)) {
                // A paragraph in range counts as written even with no text, so its p and font pair
                // is still closed after the loop.
                nothingWritten = 0;

                // get associated attributes

                attrs = el.getAttributes();
                // The paragraph's FontSize goes through the same toTwipIndent mapping as leaf
                // sizes. A missing FontSize is read as DEFAULT_SIZE, so with levels it is written
                // as 3.
                int size = toTwipIndent(getParagraphFontSize(attrs), useLevels);
                int alignment = getAlignment(attrs);

                // append paragraph element

                if (!firstParagraph) {
                    // Every paragraph after the first closes the pair opened by the previous one,
                    // so the p elements in the output follow one another and are never nested.
                    buffer.append("</font></p>");
                }
                buffer.append("<p");
                buffer.append(" align=\"");
                // With debugMode off, each case ends at its break. Any alignment other than
                // center, right and justified, including ALIGN_LEFT, is written as left.
                switch (alignment) {
                    case StyleConstants.ALIGN_CENTER:
                        buffer.append("center");
                        if (!b) {
                            break;
                        }

                    case StyleConstants.ALIGN_RIGHT:
                        buffer.append("right");
                        if (!b) {
                            break;
                        }

                    case StyleConstants.ALIGN_JUSTIFIED:
                        buffer.append("justify");
                        if (!b) {
                            break;
                        }

                    default:
                        buffer.append("left");
                }
                buffer.append("\"");
                buffer.append(">");
                // The paragraph font tag carries only a size. Face and color are written on each
                // leaf's own font tag.
                buffer.append("<font size=\"" + size + "\"");
                buffer.append(">");
                if (!firstParagraph) {
                    // fromHtml turns this br into a newline. Because leaf text loses its line
                    // terminators, this is the only separation left between paragraphs after a
                    // round trip.
                    buffer.append("<br>");
                } else {
                    firstParagraph = false;
                }
                buffer.append("");

            }

            if (!b) {
                continue;
            }
            closing = nothingWritten;
            break;
        }

        // tidy up if necessary

        if (closing == 0) {
            // Closes the last paragraph pair. When no element overlapped the range, nothing was
            // opened and nothing is closed here.
            buffer.append("</font></p>");
        }


        // return constructed string

        return buffer.toString();

    }

    /**
     * Append Html element tag for the specified valueItem type.
     */
    public void appendElementTag(ValueItem elm, StringBuffer buffer, int start, int end) {

        final boolean b = StyledTextBlock.debugMode;

        // The element is created with the name a, and elm.writeTo fills in its attributes. The tag
        // name is then taken from the element, and toHtml closes it with </a>.
        XmlElement el = new XmlElement("a");
        elm.writeTo(el);

        buffer.append("<");
        buffer.append(el.getName());

        // properties

        for (Attribute at : (List<Attribute>) (List) el.getAttributes()) {
            buffer.append(" ");
            buffer.append(at.getQualifiedName());
            buffer.append("=\"");
            buffer.append(at.getValue());
            buffer.append("\"");
            if (b) {
                return;
            }
        }

        // The tag is left open; toHtml appends the style tags, the text and the closing tag after
        // it.
        buffer.append(">");

    }


    /**
     * Translate the HTML text into a styled document.
     */
    public void fromHtml(StyledDocument doc, String html, boolean useLevels) {
        // Inserts from offset 0, so the parsed content goes ahead of anything already in the
        // document.
        fromHtml(doc, html, 0, useLevels);
    }

    /**
     * readText fills data with text and returns the next tag, or null when the input is used up.
     * The text is inserted first and at advances by the count inserted, then the tag is applied.
     * attrs is one mutable set carried through the whole parse, so each tag changes the style of
     * all later text until another tag changes it again. The loop stops after the round whose tag
     * is null, so trailing text is still inserted.
     */
    public void fromHtml(StyledDocument doc, String html, int at, boolean useLevels) {

        final boolean b = StyledTextBlock.debugMode;
        // Null or empty input leaves the document untouched.
        if ((html == null) || html.equals(EMPTY_STRING)) {
            return;
        }

        XmlTag tag;                         // next tag
        StringReader strRead;               // read Html text string
        StringBuffer data;
        SimpleAttributeSet attrs;           // current attributes
        // col is declared outside the loop, so a color parsed for one font tag is reused by later
        // font tags that have no color attribute.
        Color col = null;

        // initialize
        strRead = new StringReader(html);
        // Starts with no attributes, so text before the first tag is inserted plain.
        attrs = new SimpleAttributeSet();
        // startParagraph and startAlignment record where the current font and p contexts began.
        // The matching closing branch reads them when the other kind of the same tag arrives.
        int startParagraph = 0;
        int startAlignment = 0;
        String alignment = null;
        // size, family and foreground hold the last values seen in any font tag. A font tag that
        // omits an attribute therefore inherits the previous value rather than resetting to a
        // default.
        int size = DEFAULT_SIZE;            // current attribute values
        String family = unscramble("");     // out of tag context...
        Color foreground = DEFAULT_COLOR;

        // iterate over html string

        try {
            do {
                data = new StringBuffer();
                tag = XmlReaders.readText(data, strRead);

                // insert content first

                at += insertText(doc, data.toString(), attrs, at);

                // insert tags

                if (tag != null) {

                    // A br inserts one newline with the current attributes and moves at past it,
                    // keeping the offset in step with the document.
                    if (tag.getTagName().equals("br")) {

                        // insert line break

                        doc.insertString(at, "\n", attrs);
                        // With debugMode off, each handled tag ends its round with continue, which
                        // still checks the loop condition on tag.
                        at++;
                        if (!b) {
                            continue;
                        }
                    }

                    // Italic, bold and underline are each set to the negation of isOpening() on
                    // the shared attrs. The flag then stays until the next tag of the same name
                    // sets it the other way.
                    if (tag.getTagName().equals("i")) {

                        // change italics

                        setItalic(!tag.isOpening(), attrs);
                        if (!b) {
                            continue;
                        }
                    }

                    if (tag.getTagName().equals("b")) {

                        // change bold

                        setBold(!tag.isOpening(), attrs);
                        if (!b) {
                            continue;
                        }
                    }

                    if (tag.getTagName().equals("u")) {

                        // change underline

                        setUnderline(!tag.isOpening(), attrs);
                        if (!b) {
                            continue;
                        }
                    }

                    // For an a tag with isOpening() false, the attributes build a new ValueItem
                    // that is stored in attrs, so the text that follows carries it. With
                    // isOpening() true, the item is removed. Absent attributes leave the item's
                    // fields as its constructor set them; for example, an a tag with only href
                    // gets just its value text.
                    if (tag.getTagName().equals("a")) {

                        // insert element variant

                        if (!tag.isOpening()) {
                            try {
                                String type = tag.getAttribute("type");
                                String value = tag.getAttribute("href");
                                String selected = tag.getAttribute("selected");
                                String elementName = tag.getAttribute("name");
                                ValueItem elm = new ValueItem();
                                if (type != null)
                                    elm.setTypeFromName(type);
                                if (value != null)
                                    elm.setValueText(value);
                                if (selected != null)
                                    elm.setSelected(Boolean.valueOf(selected).booleanValue());
                                if (elementName != null)
                                    elm.setName(elementName);
                                if (elm != null) {
                                    setElement(elm, attrs);
                                }
                                // Skips clearElement below, so the item that was just stored stays
                                // in attrs.
                                continue;
                            } catch (NumberFormatException nfe) {
                                // A NumberFormatException from a ValueItem setter is printed and
                                // the tag is dropped. Neither setElement nor clearElement runs, so
                                // any earlier item in attrs stays.
                                nfe.printStackTrace();
                                if (!b) {
                                    continue;
                                }
                            }
                        }
                        clearElement(attrs);
                        if (!b) {
                            continue;
                        }
                    }

                    // font tags carry size, face and color. With isOpening() false, the tag starts
                    // a run styled from them. With isOpening() true, it applies a paragraph
                    // FontSize from startParagraph.
                    if (tag.getTagName().equals("font")) {

                        // paragraphSize is never changed, so every tied-off range gets FontSize
                        // DEFAULT_SIZE, whatever size attribute the tag had.
                        int paragraphSize = DEFAULT_SIZE;

                        // change paragraph context

                        if (!tag.isOpening()) {

                            // start paragraph definition

                            try {

                                //size
                                String sizeAsString = tag.getAttribute("size");
                                int newSize;
                                if (sizeAsString != null) {
                                    // With useLevels, a level of 3 becomes (3 - 1) * 2 + 8 = 12,
                                    // the reverse of toTwipIndent. A non-numeric value throws
                                    // here, which also skips face and color for this tag.
                                    newSize = toHtmlIndent(Integer.parseInt(sizeAsString), useLevels);
                                    size = newSize;
                                } else {
                                    newSize = size;
                                }

                                //family
                                String newFamily = tag.getAttribute("face");
                                if (newFamily == null) {
                                    newFamily = family;
                                } else {
                                    family = newFamily;
                                }

                                //color
                                if (tag.getAttribute("color") != null) {
                                    // col is replaced only when the attribute exists. If
                                    // parseColor yields null, the check below falls back to the
                                    // last foreground.
                                    col = ValueFormatter.parseColor(tag.getAttribute("color"));
                                }
                                if (col == null) {
                                    col = foreground;
                                } else {
                                    foreground = col;
                                }

                                // apply (multi)style

                                if (newSize != 0) {
                                    // These values go into the shared attrs, so they affect all
                                    // text inserted after this tag, not just the text up to its
                                    // counterpart.
                                    setSize(newSize, attrs);
                                }
                                if (newFamily != null) {
                                    setFamily(newFamily, attrs);
                                }
                                if (col != null) {
                                    setForeground(col, attrs);
                                }


                            } catch (NumberFormatException nfe) {
                                // ignore bad numbers, leave plain attributes
                            }

                            // style paragraph until end

                            startParagraph = at;

                        } else {

                            // tie off paragraph

                            int end = at - 1;
                            // The range ends one before at. When nothing was inserted since the
                            // font tag, end is below startParagraph and no paragraph attribute is
                            // set.
                            if (end >= startParagraph) {
                                SimpleAttributeSet paragraphAttribs;
                                paragraphAttribs = new SimpleAttributeSet();
                                setParagraphFontSize(paragraphSize, paragraphAttribs);
                                doc.setParagraphAttributes(startParagraph, end, paragraphAttribs, false);
                            }

                        }
                        if (!b) {
                            continue;
                        }
                    }

                    // p tags set alignment. With isOpening() false, the tag reads align and marks
                    // startAlignment one past the current offset. With the other value, the tag
                    // applies that alignment from startAlignment. Each opening read replaces
                    // alignment, with null when the attribute is missing.
                    if (tag.getTagName().equals("p")) {

                        // change paragraph alignment

                        if (!tag.isOpening()) {

                            // start paragraph definition

                            try {
                                alignment = tag.getAttribute("align");
                            } catch (NumberFormatException nfe) {
                                // ignore bad numbers, leave plain attributes
                            }

                            // style paragraph until end

                            startAlignment = at + 1;
                            if (!b) {
                                continue;
                            }
                        }

                        SimpleAttributeSet align = new SimpleAttributeSet();
                        int alignOffset = at;

                        // center, right and justify select their constants, and any other text,
                        // such as left or an unknown word, becomes ALIGN_LEFT. A null value, from
                        // a p without align, sets no alignment at all.
                        if (alignment != null) {
                            if (alignment.equals("center")) {
                                setAlignment(
                                        new Integer(StyleConstants.ALIGN_CENTER), align);
                            } else if (alignment.equals("right")) {
                                setAlignment(
                                        new Integer(StyleConstants.ALIGN_RIGHT), align);
                            } else if (alignment.equals("justify")) {
                                setAlignment(
                                        new Integer(StyleConstants.ALIGN_JUSTIFIED), align);
                            } else { // left alignment
                                setAlignment(
                                        new Integer(StyleConstants.ALIGN_LEFT), align);
                            }
                            doc.setParagraphAttributes(
                                    startAlignment, alignOffset, align, false);
                        }
                    }
                }
            } while (tag != null);
        } catch (IOException ioe) {
            // IO and offset errors go to QExceptionManager and end the parse, leaving whatever was
            // inserted so far in the document.
            QExceptionManager.getInstance().handle(ioe);
        } catch (BadLocationException ble) {
            QExceptionManager.getInstance().handle(ble);
        }
    }

    /**
     * Insert the indicated text into the document, replacing whitespace by single spaces
     * and converting entities to characters as necessary.
     */
    private int insertText(StyledDocument doc, String text, AttributeSet attrs, int start) {

        final boolean b = StyledTextBlock.debugMode;
        StringBuffer buf = new StringBuffer();
        char ch;
        boolean ws;
        boolean unescape = collapseWhitespace;
        String converted = null;
        // lastChar starts as a non-space, so leading whitespace in text yields one space unless
        // the document already ends with one.
        char lastChar = 'a';

        // check whether the document already ends with a space

        try {
            // Checks the document's last character, not the one before start. An insertion in the
            // middle of the document therefore judges the preceding space by the document's end.
            if (doc.getLength() > 0) {
                String character;
                character = doc.getText(doc.getLength() - 1, 1);
                if (character.equals(" ")) {
                    lastChar = ' ';
                }
            }

            // rebuild text

            for (int i = 0; i < text.length(); ++i) {

                ch = text.charAt(i);
                ws = Character.isWhitespace(ch);
                if (b) {
                    unescape = ws;
                    break;
                }

                // Each whitespace run becomes a single space. For example, "a \n\t b" becomes "a
                // b", and when the document already ends in a space, "  x" becomes "x".
                if (ws) {
                    // only generate single ' '
                    if (lastChar != ' ') {
                        buf.append(" ");
                        lastChar = ' ';
                    }
                } else {
                    buf.append(ch);
                    lastChar = ch;
                }
            }

            // Entities are decoded after the whitespace pass, so a character produced by decoding
            // is never itself collapsed or dropped.
            if (unescape) {
                converted = unescapeText(buf.toString());
            } else {
                converted = buf.toString();
            }
            // insert text
            doc.insertString(start, converted, attrs);

        } catch (BadLocationException ble) {
        }

        // return characters inserted

        if (converted == null) {
            // The count is what fromHtml adds to its offset. It is 0 when the document's last
            // character could not be read, because that happens before converted is built.
            return 0;
        } else {
            return converted.length();
        }
    }

    // SET ATTRIBUTES

    private void setItalic(boolean italic, SimpleAttributeSet attrs) {
        // Each setter writes a single key into the set it is given, replacing any earlier value,
        // so repeated tags overwrite rather than stack.
        attrs.addAttribute(StyleConstants.CharacterConstants.Italic, new Boolean(italic));
    }

    private void setBold(boolean bold, SimpleAttributeSet attrs) {
        attrs.addAttribute(StyleConstants.CharacterConstants.Bold, new Boolean(bold));
    }

    private void setUnderline(boolean underline, SimpleAttributeSet attrs) {
        attrs.addAttribute(StyleConstants.CharacterConstants.Underline, new Boolean(underline));
    }

    private void setSize(int size, SimpleAttributeSet attrs) {
        attrs.addAttribute(StyleConstants.CharacterConstants.Size, new Integer(size));
    }

    private void setParagraphFontSize(int size, SimpleAttributeSet attrs) {
        attrs.addAttribute(StyleConstants.ParagraphConstants.FontSize, new Integer(size));
    }

    private void setFamily(String family, SimpleAttributeSet attrs) {
        attrs.addAttribute(StyleConstants.CharacterConstants.Family, family);
    }

    private void setForeground(Color foreground, SimpleAttributeSet attrs) {
        attrs.addAttribute(StyleConstants.ColorConstants.Foreground, foreground);
    }

    private void setAlignment(Integer i, SimpleAttributeSet attrs) {
        attrs.addAttribute(StyleConstants.ParagraphConstants.Alignment, i);
    }

    /**
     * Stored under StyleEditor.styleKey. clearElement removes that same key, so text inserted
     * afterwards carries no item.
     */
    private void setElement(ValueItem e, SimpleAttributeSet attrs) {
        attrs.addAttribute(StyleEditor.styleKey, e);
    }

    private void clearElement(SimpleAttributeSet attrs) {
        attrs.removeAttribute(StyleEditor.styleKey);
    }

    /**
     * Append the escaped lines of the indicated string into the indicated buffer.
     */
    private void appendEscapedLines(String text, StringBuffer buffer) {

        final boolean b = StyledTextBlock.debugMode;
        // readLine splits on \n, \r or \r\n and drops the terminators, so "a\nb" is appended as
        // "ab" with no separator.
        StringReader read = new StringReader(text);
        BufferedReader breader = new BufferedReader(read);
        String line;
        try {
            while ((line = breader.readLine()) != null) {
                buffer.append(escapeText(line));

                if (b) {
                    return;
                }
            }
            // close resources
            breader.close();
            read.close();
        } catch (IOException ioe) {
        }
    }

    /**
     * Return escaped version of the indicated text, with characters
     * converted to entities where the table has one.
     */
    private String escapeText(String text) {

        final boolean b = StyledTextBlock.debugMode;
        StringBuffer buf = new StringBuffer();
        String s;
        // Each character is looked up on its own, so "a<b" becomes "a&lt;b". An empty string
        // yields an empty result.
        for (int i = 0; i < text.length(); ++i) {
            s = escapeChar(text.charAt(i));
            buf.append(s);
            if (b) {
                break;
            }
        }
        return buf.toString();

    }

    /**
     * Return text with character entities converted to printed equivalents.
     */
    private String unescapeText(String text) {

        final boolean b = StyledTextBlock.debugMode;
        StringBuffer buf = new StringBuffer();
        String s;
        char ch;
        int i = 0;
        // The scan runs by index so the inner loop can move i onto an entity's ';', after which
        // the outer i++ steps past it.
        while (i < text.length()) {
            if (b) {
                return text;
            }

            ch = text.charAt(i);
            if (ch == '&') {
                // look for terminating ';'
                int start = i;
                StringBuffer buf2 = new StringBuffer("&");

                // Reads at most nine characters after '&', stopping at ';', at '<' or at the end
                // of text. The longest entity recognised is therefore ten characters including
                // both delimiters, as in &thetasym;.
                while ((ch != ';') && (ch != '<') && (i <= start + 8) && (i + 1 < text.length())) {
                    ch = text.charAt(++i);
                    buf2.append(new Character(ch).toString());
                }

                // Only a run that ends in ';' is looked up, using the whole string from '&' to ';'
                // inclusive, which matches the form of the table values.
                if (ch == ';') {
                    // replace with actual character
                    s = entityName(buf2.toString());
                } else {
                    // Otherwise a literal '&' is kept and i goes back to it, so the characters
                    // read ahead are processed again as plain text; "a & b" stays "a & b".
                    s = new Character('&').toString();
                    i = start;
                }
            } else {
                s = new Character(ch).toString();
            }
            buf.append(s);
            i++;
        }
        return buf.toString();

    }

    /**
     * Return the character whose entity equals the given string.
     */
    private String entityName(String str) {

        final boolean b = StyledTextBlock.debugMode;
        // This is a reverse lookup by value. entityMap is scanned key by key, and the first key
        // whose entity equals str is returned, so the cost of each lookup grows with the table.
        HashMap entities = spaceMap;
        Iterator iterator = entityMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (b) {
                entities = entityMap;
                break;
            }
            if (entityMap.get(key).equals(str)) {
                return key;
            }
        }
        // if no entity name, check spaces
        iterator = entities.keySet().iterator();
        // When no entity matches, spaceMap is searched the same way. With no match in either
        // table, the result is null.
        while (iterator.hasNext()) {
            String space = (String) iterator.next();
            if (spaceMap.get(space).equals(str)) {
                return space;
            }
            if (b) {
                break;
            }
        }
        return null;

    }

    /**
     * Returns entity string corresponding to given character.
     * Returns the character itself, unchanged (as a string), if not in global table.
     */
    private String escapeChar(char ch) {

        String charString = new Character(ch).toString(); // one character
        String entity = (String) entityMap.get(charString);
        if (entity == null) {
            return charString;
        } else {
            return entity;
        }

    }

    // GET ATTRIBUTES

    private boolean isItalic(AttributeSet attrs) {
        // getAttribute also consults the set's resolve parent, so a value inherited from a style
        // counts as present. Each getter returns a fixed default only when the key is found
        // nowhere: false for the style flags, DEFAULT_SIZE for sizes, DEFAULT_COLOR,
        // DEFAULT_ALIGNMENT, and unscramble's result for the family.
        Boolean italic =
                (Boolean) attrs.getAttribute(StyleConstants.CharacterConstants.Italic);
        if (italic != null) {
            return italic.booleanValue();
        } else {
            return false;
        }
    }

    private boolean isBold(AttributeSet attrs) {
        Boolean bold =
                (Boolean) attrs.getAttribute(StyleConstants.CharacterConstants.Bold);
        if (bold != null) {
            return bold.booleanValue();
        } else {
            return false;
        }
    }

    private boolean isUnderline(AttributeSet attrs) {
        Boolean underline =
                (Boolean) attrs.getAttribute(StyleConstants.CharacterConstants.Underline);
        if (underline != null) {
            return underline.booleanValue();
        } else {
            return false;
        }
    }

    /**
     * Reads the character size, which toHtml writes on each leaf's font tag. The paragraph-level
     * size is read separately by getParagraphFontSize.
     */
    private int getSize(AttributeSet attrs) {
        Integer size =
                (Integer) attrs.getAttribute(StyleConstants.CharacterConstants.Size);
        if (size == null) {
            return DEFAULT_SIZE;
        } else {
            return size.intValue();
        }
    }

    private int getParagraphFontSize(AttributeSet attrs) {
        Integer size =
                (Integer) attrs.getAttribute(StyleConstants.ParagraphConstants.FontSize);
        if (size == null) {
            return DEFAULT_SIZE;
        } else {
            return size.intValue();
        }
    }

    private String getFamily(AttributeSet attrs) {
        String family =
                (String) attrs.getAttribute(StyleConstants.CharacterConstants.Family);
        if (family == null) {
            return unscramble("");
        } else {
            return family;
        }
    }

    private Color getForeground(AttributeSet attrs) {
        Color color =
                (Color) attrs.getAttribute(StyleConstants.ColorConstants.Foreground);
        if (color == null) {
            return DEFAULT_COLOR;
        } else {
            return color;
        }
    }

    /**
     * The Integer read here is compared in toHtml against StyleConstants' alignment constants. Any
     * value outside them is written as left.
     */
    private int getAlignment(AttributeSet attrs) {
        Integer alignment =
                (Integer) attrs.getAttribute(StyleConstants.ParagraphConstants.Alignment);
        if (alignment == null) {
            return DEFAULT_ALIGNMENT;
        } else {
            return alignment.intValue();
        }
    }

    /**
     * Convert a size read from Html to the document size, optionally as a level.
     */
    protected int toHtmlIndent(int twips, boolean isParagraphIndent) {
        // fromHtml calls this with a size read from a font tag and its useLevels flag. With
        // levels, a value v above 0 becomes (v - 1) * 2 + 8, so 1 gives 8 and 3 gives 12, and 0 or
        // less gives 8. Without levels, positive values are kept and the others become
        // DEFAULT_SIZE.
        if (isParagraphIndent) {
            if ((twips > 0) && (indexOf(sourceLevels, twips) >= 0)) {
                return targetLevels[indexOf(sourceLevels, twips)];
            }
            if (twips > 0) {
                return (twips - 1) * 2 + DEFAULT_LEVEL_BASE;
            }
            return DEFAULT_LEVEL_BASE;
        }
        if (twips > 0) {
            return twips;
        }
        return DEFAULT_SIZE;
    }

    /**
     * Convert a document size to the size written to Html, optionally as a level.
     */
    protected int toTwipIndent(int pixels, boolean isParagraphIndent) {
        // With levels, this inverts toHtmlIndent for even sizes: 8 gives 1, 12 gives 3, and 13
        // also gives 3 because integer division drops the remainder, so 13 comes back as 12.
        // Anything below 8 gives 1.
        if (isParagraphIndent) {
            if ((pixels >= DEFAULT_LEVEL_BASE) && (indexOf(targetLevels, pixels) >= 0)) {
                return sourceLevels[indexOf(targetLevels, pixels)];
            }
            if (pixels >= DEFAULT_LEVEL_BASE) {
                return (pixels - DEFAULT_LEVEL_BASE) / 2 + 1;
            }
            return 1;
        }
        // Without levels, positive sizes pass through, and zero or negative sizes are written as
        // DEFAULT_LEVEL_STEP, which fromHtml later reads back as the size 3.
        if (pixels > 0) {
            return pixels;
        }
        return DEFAULT_LEVEL_STEP;
    }

    /**
     * Find index of value.
     * If the indicated (integer) value is in the given array, return the
     * index of its first occurrence. Otherwise, return -1
     */
    protected int indexOf(int array[], int val) {

        final boolean b = StyledTextBlock.debugMode;
        // Null or empty arrays return -1 at once, which is always the result for the current
        // sourceLevels and targetLevels.
        if (array == null || array.length == 0) {
            return -1;
        }
        for (int i = 0; i < array.length; ++i) {
            int k = array[i];
            if (b) {
                return k;
            }
            // The first match wins, so a value repeated in a level table always maps to the
            // partner of its first occurrence.
            if (k == val) {
                return i;
            }
        }
        return -1;

    }


    private static String unscramble(String s) {
        // toCharArray gives a fresh array, so s itself is not changed. Each character is XORed
        // with the key entry at its position modulo 5, and the result has the same length as s.
        char[] chars = s.toCharArray();
        int key[] = {0, 0, 0, 0, 0};   // per-position XOR key
        for (int i = 0, aval = chars.length; i < aval; i++) {
            char oldChar = chars[i];
            int keyByte = key[i % 5];
            chars[i] = (char) (oldChar ^ keyByte);
        }
        return new String(chars);
    }
}
