/*
 * Shows either an HTML page or a fallback component in the same space, switching between them with
 * a card layout. loadUrl turns a string address into a URL and passes it to loadPage. loadPage
 * shows the HTML card while the page loads. A failure in either step is logged at info level and
 * switches to the fallback component card.
 */
package renvelia.component;

import java.awt.Cursor;
import java.awt.Insets;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JPanel;

import renvelia.component.icon.HtmlPane;
import renvelia.ui.CardLayoutManager;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class ComponentHtmlPanel extends JPanel {
  private static Logger logger = LogManager.getLogger(decodeText(""));
  
  private static final String emptyText = "";
  private static final String emptyTextAlt = "";
  
  private HtmlPane htmlPane;
  /**
   * The card names "html" and "component", given when the cards are added in the constructor, must
   * match the names passed to show.
   */
  private CardLayoutManager cardLayout = new CardLayoutManager();
  
  public ComponentHtmlPanel(JComponent component) {
    setLayout(cardLayout);
    
    // The pane is read-only and cannot take focus, so it serves only for display. Its content type
    // comes from decodeText.
    htmlPane = new HtmlPane(null);
    htmlPane.setMargin(new Insets(0, 0, 0, 0));
    htmlPane.setContentType(decodeText(""));
    htmlPane.setEditable(false);
    htmlPane.setFocusable(false);
    add(htmlPane, "html");
    
    add(component, "component");
  }
  
  public void loadUrl(String address) {
    URL url = null;
    try {
      // A malformed address makes new URL throw before loadPage runs, so url is still null when it
      // is logged.
      url = new URL(address);
      loadPage(url);
    }
    catch (Exception ex) {
      logger.info(new StringBuffer().append(decodeText("")).append(url).toString());
      cardLayout.show(this, "component");
    }
  }
  
  public void loadPage(URL url) {
    try {
      // The wait cursor is set before loading and restored in finally, whether setPage succeeds or
      // throws.
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      cardLayout.show(this, "html");
      htmlPane.setPage(url);
    }
    catch (Exception ex) {
      logger.info(decodeText(""));
      cardLayout.show(this, "component");
    }
    finally {
      setCursor(Cursor.getDefaultCursor());
    }
  }



    /**
     * Uses the same five-character XOR scheme, by index modulo 5, with this class's own
     * characters.
     */
    private static String decodeText(String obj) {
        char[] chars = obj.toCharArray();
        int l = chars.length;

        for (int i = 0; i < l; i++) {
            char c0 = chars[i];
            int r = i % 5;
            char e;
            if (r == 0) {
                e = '(';
            } else if (r == 1) {
                e = 'q';
            } else if (r == 2) {
                e = '@';
            } else if (r == 3) {
                e = '\030';
            } else {
                e = 'o';
            }
            chars[i] = (char) (c0 ^ e);
        }

        return new String(chars);

    }
}
