package renvelia.ui;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkListener;

import renvelia.component.ButtonDialog;
import renvelia.component.UiFactory;
import renvelia.component.icon.HtmlPane;

/**
 * Shows an HTML snippet in a link pane and forwards hyperlink events from it to an optional
 * listener. The constructors store the HTML and listener, then call initLayout.
 */
public class HyperlinkDialog extends ButtonDialog {
    private static final int PREVIEW_WIDTH = 300;

    private HyperlinkListener listener;
    private String html;


    public HyperlinkDialog(Frame owner, String title, String html, boolean modal) {
        // This four-argument form passes a null listener.
        this(owner, title, html, modal, null);
    }

    public HyperlinkDialog(Frame owner, String title, String html, boolean modal, HyperlinkListener listener) {
        super(owner, title, modal, false);
        this.html = html;
        this.listener = listener;
        initLayout();
    }

    protected JComponent createMainPanel() {
        JPanel content = new JPanel(new BorderLayout());

        // PREVIEW_WIDTH, 300, is handed to UiFactory.createLink along with the stored HTML.
        HtmlPane infoPane = UiFactory.createLink(html, PREVIEW_WIDTH);
        // The listener is passed on unchanged, including null from the four-argument constructor.
        infoPane.addHyperlinkListener(listener);
        // "Center" is the BorderLayout.CENTER constant, so the pane takes all the space in the
        // panel.
        content.add(infoPane, "Center");

        return content;
    }

    private static String decodeString(String s) {
        char[] chars = s.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] = (char) (chars[i] ^ switch (i % 5) {
                case 0 -> 68;
                case 1 -> 95;
                case 2 -> 104;
                case 3 -> 62;
                default -> 30;
            });
        }
        return new String(chars);
    }
}
