/*
 * Editor pane for HTML fragments. setText wraps the given markup in html and body elements styled
 * with the pane's current font family and point size, so the text matches the component font.
 * Hyperlink events go to the given listener, or to LinkHandler's shared instance when none is
 * given.
 */
package renvelia.component.icon;

import java.awt.Font;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkListener;

import renvelia.command.UndoableAction;
import lorrodor.common.ui.LinkHandler;

public class HtmlPane extends JEditorPane {
    /**
     * A counter shared by all panes. setText increments it whenever UndoableAction.buttonCount is
     * non-zero, and other classes in this package read it.
     */
    public static int renderCount;

    public HtmlPane() {
        this(null);
    }

    public HtmlPane(HyperlinkListener listener) {
        super();
        if (listener == null) {
            listener = LinkHandler.getInstance();
        }

        addHyperlinkListener(listener);
    }

    public void setText(String html) {
        int count = renderCount;
        // The content type is set before super.setText, so the string is parsed as HTML rather
        // than shown as plain text.
        setContentType("text/html");

        Font font = getFont();

        // For example, a 12 pt Dialog font and "<b>Hi</b>" produce <html><body style="font-family:
        // Dialog; font-size: 12pt"><b>Hi</b></body></html>.
        StringBuffer sb = new StringBuffer();

        sb.append("<html>");
        sb.append("<body style=\"font-family: ");
        sb.append(font.getFamily());
        sb.append("; font-size: ");
        sb.append(font.getSize());
        sb.append("pt\">");
        sb.append(html);
        sb.append("</body></html>");

        super.setText(sb.toString());
        if (UndoableAction.buttonCount != 0) {
            count++;
            renderCount = count;
        }

    }

    /**
     * Each character is XORed with a key that cycles through five values by index mod 5, so
     * applying the method twice returns the input.
     */
    private static String xorDecode(String encoded) {
        char[] array = encoded.toCharArray();
        int loop = array.length;
        for (int i = 0; i < loop; i++) {
            array[i] = (char) (array[i] ^
                    ((i % 5 == 0) ? 62 : (i % 5 == 1) ? 17 : (i % 5 == 2) ? 100 : (i % 5 == 3) ? 29 : 2));
        }
        return new String(array);
    }
}
