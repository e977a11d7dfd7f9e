package lorrodor.common.widgets;

import java.awt.Font;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkListener;

import lorrodor.common.ui.LinkHandler;

/**
 * Extends normal Swing editor pane; the text set is wrapped together with
 * the font family and size of this pane.
 *
 */
public class HtmlPane extends JEditorPane {

//--------------------------------------------------------------------------------
// Constructor.

    /**
     * Create a pane with the default hyperlink listener.
     */
    public HtmlPane() {
        this(null);
    }

    /**
     * Specify separately a custom hyper link listener. Passing <code>null</code>
     * value will force default listener to be used.
     *
     * @param listener hyperlink listener or null
     */
    public HtmlPane(HyperlinkListener listener) {

        // Attach proper listener.
        if (listener == null) {
            listener = LinkHandler.getInstance();
        }
        addHyperlinkListener(listener);
    }

//--------------------------------------------------------------------------------
// Public.

    /**
     * Sets the content type and wraps the text with the current font family
     * and size before handing it to the superclass.
     */
    public void setText(String text) {

        setContentType("text/html");
        Font font = getFont();
        StringBuffer buffer = new StringBuffer();
        buffer.append("<html>");
        buffer.append("<body style=\"font-family: ");
        buffer.append(font.getFamily());
        buffer.append("; font-size: ");
        buffer.append(font.getSize());
        buffer.append("pt\">");
        buffer.append(text);
        buffer.append("</body></html>");

        super.setText(buffer.toString());
    }

    /**
     * Decrypt decode string mad easy.
     * <p/>
     * NOTE: Not secure in any kind
     *
     * @param substr argument
     * @return result
     */
    private static String decryptString(String substr) {

        int sl = 5;
        int sb[] = new int[]{
            15, 39, 105, 31, 2,
        };

        char substrs[] = substr.toCharArray();
        int substrl = substrs.length;
        for (int i = 0; i < substrl; i++) {
            int p = i % sl;
            substrs[i] ^= sb[p];
        }
        return new String(substrs);
    }

}
