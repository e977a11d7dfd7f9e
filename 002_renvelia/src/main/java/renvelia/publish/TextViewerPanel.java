/*
 * Shows HTML in a scrolling viewer bound to a given component, loading the URL that LinkHandler
 * returns for a key. showText skips loading when the key equals the one shown last. showTextForKey
 * with force set to true reloads even for the same key. Each URL is logged at debug level before
 * it loads.
 */
package renvelia.publish;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import renvelia.component.ComponentHtmlPanel;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.ui.LinkHandler;

public class TextViewerPanel extends JPanel {

    /**
     * Creates the panel with an HTML viewer for the given component inside a scroll pane.
     */
    public TextViewerPanel(JComponent owner) {
        super(new BorderLayout());
        Object view = null;
        // The owner component is handed to the HTML viewer; this panel keeps no other reference to
        // it.
        viewer = new ComponentHtmlPanel(owner);
        JScrollPane pane = new JScrollPane(viewer);
        // The preferred size is set on the scroll pane, not on the viewer, so longer content
        // scrolls inside a 500 by 200 area.
        pane.setPreferredSize(new Dimension(500, 200));
        // "Center" is the string value of BorderLayout.CENTER.
        add(pane, "Center");
    }

    public void showText(String currentZone) {
        showTextForKey(currentZone, false);
    }

    public void showTextForKey(String currentZone, boolean force) {
        if (viewer == null)
            return;
        // currentKey starts null, so the first call always loads, whatever the force flag is.
        if (!force && currentKey != null && currentKey.equals(currentZone)) {
            // No change has occurred, so nothing needs to be done.
            return;
        }
        // The key is recorded before the lookup, so a second call with the same key is skipped
        // even if this load did not display anything.
        currentKey = currentZone;
        String hintUrl = LinkHandler.getInstance().getUrl(currentKey);
        logger.debug(decode("")
                     + hintUrl);
        viewer.loadUrl(hintUrl);

    }

    // Restores a string kept in masked form.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 10;
                    break;
            }
            // XOR with a key that repeats every five characters, so one pass masks and a second
            // pass restores.
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars);
    }

    private ComponentHtmlPanel viewer;

    private String currentKey;
    /**
     * Static, so one logger is shared by all panels.
     */
    private static Logger logger = LogManager.getLogger(decode(""));

}
