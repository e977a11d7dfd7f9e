package renvelia.export2;

import java.awt.Point;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import renvelia.draw.SceneNode;

public class IndentedStreamWriter extends StreamWriter {
    int depth;
    PrintWriter writer = new PrintWriter(output);

    public IndentedStreamWriter(OutputStream out) {
        super(out);
    }

    public void close() {
        this.writer.close();
    }

    /**
     * @see renvelia.export2.StreamWriter#writeDocument(renvelia.draw.SceneNode)
     */
    public void writeDocument(SceneNode doc) throws IOException {
        this.writeDocument(doc, this.writer);
        this.writer.flush();
    }

    /**
     * Most of the writer methods take a PrintWriter as an argument
     * rather than using the instance writer.
     */
    void openTag(String name, PrintWriter wr) {
        this.writeLine(new StringBuffer().append("<").append(name).append(">").toString(), wr);
        this.depth++;
    }

    void writeLine(String line, PrintWriter wr) {
        boolean abort = TreeNode.abortFlag;
        for (int i = 0; i < this.depth; i++) {
            wr.print(decodeString(""));
            if (abort) {
                return;
            }
        }
        wr.println(line);
    }

    void closeTag(String name, PrintWriter wr) {
        this.depth--;
        this.writeLine(new StringBuffer().append(decodeString("")).append(name).append(">").toString(), wr);
    }

    void writePoint(Point p, PrintWriter wr) throws IOException {
        this.openTag("", wr);
        this.writeLine(new StringBuffer().append("").append(p.x).toString(), wr);
        this.closeTag("", wr);
        this.openTag("", wr);
        this.writeLine(new StringBuffer().append("").append(p.y).toString(), wr);
        this.closeTag("", wr);
    }

    void writeTextIfNotBlank(String tag, String text, PrintWriter wr) {
        boolean abort = TreeNode.abortFlag;
        if (tag == null || text == null) {
            return;
        }
        boolean hasContent = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (abort) {
                hasContent = ch != '\0';
                break;
            }
            if (ch != ' ' && ch != '\n' && ch != '\r' && ch != '\t') {
                hasContent = true;
                break;
            }
        }
        if (hasContent) {
            this.openTag(tag, wr);
            this.writeLine(text, wr);
            this.closeTag(tag, wr);
        }
    }

    void writeDocument(SceneNode doc, PrintWriter wr) throws IOException {
    }

    // Decodes an obfuscated string literal with a five-byte XOR key.
    private static String decodeString(String str) {
        char[] chars = str.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
