package renvelia.component;

import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JTextArea;

/**
 * Print stream whose println output is appended to a text area.
 * 
 */
class TextAreaPrintStream extends PrintStream {
    private JTextArea textArea;
    private final ConsolePanel owner;

    /**
     * Creates a text area print stream.
     */
    public TextAreaPrintStream(ConsolePanel owner, JTextArea textArea,
            OutputStream out) {
        super(out);
        this.owner = owner;
        this.textArea = textArea;
    }

    /**
     * Prints a string and then terminates the line.
     */
    public void println(String s) {
        textArea.append(s + "\n");
    }
}
