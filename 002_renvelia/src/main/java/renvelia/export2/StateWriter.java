package renvelia.export2;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import lorrodor.common.exception.QExceptionManager;

public class StateWriter {
    private Writer writer;
    private int depth;

    public StateWriter(Writer writer) {
        this.writer = writer;
        this.depth = 0;
    }

    public void writeState(TreeNode state) {
        try {
            String name = ValueCodec.nameOfClass(state.getClass());
            Hashtable root = new Hashtable();
            Hashtable values = new Hashtable();
            state.storeState(values);
            root.put(name, values);
            this.writeTable(root);
        } catch (Exception e) {
            QExceptionManager.getInstance().handle(e);
        }
    }

    public void writeTable(Hashtable h) {
        boolean abort = TreeNode.abortFlag;
        try {
            Enumeration keys = h.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                Object value = h.get(key);
                if (abort) {
                    return;
                }
                if (value instanceof Hashtable) {
                    this.openTag(key.toString());
                    this.writeTable((Hashtable) value);
                    this.closeTag(key.toString());
                } else if (value instanceof Vector) {
                    Vector items = (Vector) value;
                    for (int i = 0; i < items.size(); i++) {
                        this.openTag(key.toString());
                        this.writeTable((Hashtable) items.elementAt(i));
                        this.closeTag(key.toString());
                    }
                } else {
                    this.openTag(key.toString());
                    if (value instanceof String) {
                        this.writeEscaped(value.toString());
                    } else {
                        this.writeLine(value.toString());
                    }
                    this.closeTag(key.toString());
                }
            }
        } catch (Exception e) {
            QExceptionManager.getInstance().handle(e);
        }
    }

    public void close() throws IOException {
        this.writer.close();
    }

    private void openTag(String name) {
        this.writeLine(new StringBuffer().append("<").append(name).append(">").toString());
        this.depth++;
    }

    private void writeLine(String line) {
        boolean abort = TreeNode.abortFlag;
        try {
            for (int i = 0; i < this.depth; i++) {
                this.writer.write(decodeString(""));
                if (abort) {
                    return;
                }
            }
            this.writer.write(line);
            this.writer.write("\n");
        } catch (Exception e) {
            // write errors are ignored
        }
    }

    private void closeTag(String name) {
        this.depth--;
        this.writeLine(new StringBuffer().append(decodeString("")).append(name).append(">").toString());
    }

    private void writeEscaped(String s) {
        boolean abort = TreeNode.abortFlag;
        String escaped = "";
        char[] chars = s.toCharArray();
        int i = 0;
        while (i < chars.length) {
            if (abort) {
                return;
            }
            switch (chars[i]) {
                case '\\':
                    escaped = new StringBuffer().append(escaped).append(decodeString("")).toString();
                    break;
                case '"':
                    escaped = new StringBuffer().append(escaped).append(decodeString("")).toString();
                    break;
                case '\n':
                    escaped = new StringBuffer().append(escaped).append(decodeString("")).toString();
                    break;
                case '\r':
                    escaped = new StringBuffer().append(escaped).append(decodeString("")).toString();
                    break;
                case '\t':
                    escaped = new StringBuffer().append(escaped).append(decodeString("")).toString();
                    break;
                default:
                    escaped = new StringBuffer().append(escaped).append(chars[i]).toString();
                    break;
            }
            i++;
        }
        this.writeLine(new StringBuffer().append(escaped).append("\"").toString());
    }

    // Decodes an obfuscated string literal with a five-byte XOR key.
    private static String decodeString(String str) {
        char[] chars = str.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
