/*
 * Parses a small tag-based text format from a Reader into nested Hashtables. readToken splits the
 * input into opening tags, closing tags, quoted strings, numbers that become Long or Double, and
 * bare words, some of which become Boolean. readNode consumes these tokens recursively: an opening
 * tag followed by another opening tag gets a child table under its name, a value after a tag is
 * stored under that tag's name, and repeated child names are gathered into a Vector. Every table
 * comes from newTable, so it also carries the codec and locator when they are non-null. copyToFile
 * can dump the remaining input to a file and rewind, when the reader supports mark.
 */
package renvelia.export2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

import renvelia.codec.BaseCodec;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.resource.ResourceLocator;

public class TagParser {

    private Reader in;
    private BaseCodec context;
    private ResourceLocator handler;

    public TagParser(Reader in, BaseCodec context, ResourceLocator handler) {
        this.in = in;
        this.context = context;
        this.handler = handler;
    }

    /**
     * The first token is taken as the root's leading tag. On empty input the returned table holds
     * only the entries newTable adds.
     */
    public Hashtable parse() throws IOException {
        Hashtable map = newTable();
        Token t = readToken();
        readNode(t, map);
        return map;
    }

    /**
     * Closes the underlying reader; later parse or copy calls then fail on read.
     */
    public void close() throws IOException {
        in.close();
    }

    // token types: 0 = opening tag, 1 = closing tag, 2 = value
    protected Token readNode(Token leading, Hashtable map) throws IOException {

        // Trace for "<a> <b> 5 </b> </a>": leading <a> and next <b> are both opening tags, so a
        // child table goes under "a" and the call recurses with <b>. There the value 5 is stored
        // under "b", </b> becomes leading, and </a> following a closing tag ends the call. Back at
        // the top the returned token becomes leading and end of input returns null, giving
        // {a={b=5}}. The inner loop runs once per pass because of its break.
        Token next = readToken();
        while (true) {
            Token t = next;
            while (true) {
                if (t == null) {
                    return t;
                }

                if (t.type == 0 && leading.type == 0) {
                    Hashtable n = newTable();
                    Vector holder = null;

                    // The first child with a name is stored directly; the second turns the entry
                    // into a Vector holding both, and later ones are appended. A repeated plain
                    // value at the value branch overwrites instead.
                    if (map.containsKey(leading.value)) {
                        Object O = map.get(leading.value);
                        if (!(O instanceof Vector)) {
                            holder = new Vector();
                            holder.add(O);
                            map.put(leading.value, holder);
                        } else {
                            holder = (Vector) O;
                        }
                        holder.add(n);
                    } else {
                        map.put(leading.value, n);
                    }
                    // The recursion returns the last token it consumed, which becomes the leading
                    // token for the next step here.
                    t = readNode(next, n);
                } else if (t.type == 2) {
                    map.put(leading.value, t.value);
                } else if (t.type == 1 && leading.type == 1) {
                    return t;
                }
                leading = t;
                next = readToken();
                break;
            }
        }

    }

    /**
     * The file is created before the mark check, so it exists but stays empty when mark is
     * unsupported. Characters are copied only while ready() is true, up to the
     * 50,000,000-character mark limit, and reset rewinds so parse can still read the same input.
     * Any failure goes to the exception manager instead of the caller.
     */
    public void copyToFile(String dest) {
        try {
            File path = new File(dest);
            FileWriter writer = new FileWriter(path);
            if (this.in.markSupported()) {
                in.mark(50000000);
                while (true) {
                    if (!this.in.ready()) {
                        break;
                    }
                    writer.write(in.read());
                }
                writer.flush();
                writer.close();
                in.reset();
            }
        } catch (Exception e) {
            QExceptionManager.getInstance().handle(e);
        }
    }

    private Token readToken() throws IOException {

        Token token = new Token(null);
        // Tokens default to type 2, a value; only the tag branch changes the type.
        token.type = 2;

        StringBuffer word = new StringBuffer(1024);

        int c;

        c = in.read();

        while (true) {
            if (c == ' ') {
                c = in.read();
            } else {
                if (c == '\n' || c == '\r' || c == '\t') {
                    c = in.read();
                } else {
                    break;
                }
            }
        }

        switch (c) {
            case -1:
                return null;
            // Escapes \n, \r, \" and \\ are translated; the closing quote is consumed and ends the
            // token.
            case '\"':

                c = in.read();
                while (true) {
                    if (c == '\"') {
                    } else {
                        if (c == '\\') {
                            c = in.read();

                            switch (c) {
                                case 'n':
                                    word.append('\n');
                                    break;
                                case 'r':
                                    word.append('\r');
                                    break;
                                case '\"':
                                    word.append('\"');
                                    break;
                                case '\\':
                                    word.append('\\');
                                    break;
                                default:
                                    // unknown escape sequences are dropped
                                    break;
                            }
                        } else {
                            word.append((char) c);
                        }

                        c = in.read();
                        continue;
                    }

                    token.value = word.toString();
                    return token;
                }

            // Digits, '-' and '.' are gathered; text with a dot becomes a Double and anything else
            // a Long, so "-12" gives Long -12 and "3.5" gives Double 3.5. Text such as "-" or
            // "1.2.3" throws NumberFormatException. The character that stops the number is read
            // and dropped, so a number should be followed by whitespace.
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case '-':
            case '.':
                while (true) {
                    if ((c < 48 || c > 57) && c != 45 && c != '.') {
                    } else {
                        word.append((char) c);
                        c = in.read();
                        continue;
                    }
                    String n = word.toString();
                    if (n.indexOf('.') == -1) {
                        token.value = new Long(n);
                    } else {
                        token.value = new Double(n);
                    }
                    return token;
                }
            case '<':
                c = in.read();
                // "</name>" gives a closing tag; the name is everything up to '>', which is
                // consumed.
                if (c == '/') {
                    token.type = 1;
                    c = in.read();
                } else {
                    token.type = 0;
                }
                while (true) {
                    if (c == '>') {
                    } else {
                        word.append((char) c);
                        c = in.read();
                        continue;
                    }
                    token.value = word.toString();
                    return token;
                }
        }

        // Any other text is a bare word running to whitespace or end of input. It becomes Boolean
        // TRUE or FALSE when it equals one of two fixed keys, and otherwise stays a String.
        while (true) {
            if ((c == ' ') || (c == '\n') || (c == '\r') || (c == '\t') || (c == -1)) {

                token.value = word.toString();
                boolean b = token.value.equals(decode("") + "");

                if (b) {
                    token.value = Boolean.TRUE;
                    break;
                }

                if (token.value.equals(decode(""))) {
                    token.value = Boolean.FALSE;

                }

                break;

            }

            word.append((char) c);
            c = in.read();

        }

        return token;
    }


    /**
     * The codec and locator go in under fixed keys, so they sit beside parsed entries in each
     * table and a tag with the same name would replace them.
     */
    private Hashtable newTable() {
        Hashtable n = new Hashtable();
        if (context != null) {
            n.put(decode(""), context);
        }
        if (handler != null) {
            n.put(decode(""), handler);
        }
        return n;
    }

    /**
     * XORs each character with a key that cycles every five positions, so applying it twice
     * restores the input.
     */
    private static String decode(String s) {
        char[] chs = s.toCharArray();
        int l = chs.length;
        for (int i = 0; i < l; i++) {
            int boundIndex = i;
            char key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 25;
            }

            chs[boundIndex] = (char) (chs[boundIndex] ^ key);
        }

        return new String(chs);
    }
}
