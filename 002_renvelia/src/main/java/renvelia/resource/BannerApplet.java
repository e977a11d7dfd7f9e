/*
 * Shows one shared banner image and opens its link when clicked. The image, URL and current
 * instance are static, so setBanner works whether it runs before or after an applet exists. It
 * stores the image and URL and repaints the most recently constructed instance, if there is one.
 */
package renvelia.resource;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;

public class BannerApplet extends Applet implements MouseListener {
    private static BannerApplet instance;
    private static Image image;
    private static URL url;


    /**
     * A null or empty url keeps the previous URL, and a malformed one is printed to standard
     * output and also keeps it. The image is replaced even when null, which makes paint draw
     * nothing.
     */
    public static void setBanner(Image image, String url) {
        BannerApplet.image = image;
        if (url != null && !url.equals("")) {
            try {
                BannerApplet.url = new URL(url);
            } catch (MalformedURLException ex) {
                System.out.println(xorString("") + url);
            }
        }
        if (instance != null) {
            instance.repaint();
        }
    }

    public BannerApplet() {
        instance = this;
        addMouseListener(this);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setBackground(Color.white);
    }

    public void init() {
    }

    public void paint(Graphics g) {
        if (image != null)
            g.drawImage(image, 0, 0, this);
    }

    public void mouseClicked(MouseEvent e) {
        // Opens the stored URL; if setBanner never stored a valid one, url is still null here.
        getAppletContext().showDocument(url, xorString(""));
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    //
    // Decodes a string XOR-ed with a repeating five-character key.
    //
    private static String xorString(String s) {
        // Uses the same index-mod-5 XOR scheme as AppletFrame but with different key characters,
        // so text encoded for one class doesn't decode in the other.
        char[] c = s.toCharArray();
        int len = c.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= 'Z';
                    break;
                case 1:
                    c[i] ^= 'z';
                    break;
                case 2:
                    c[i] ^= 'M';
                    break;
                case 3:
                    c[i] ^= ')';
                    break;
                case 4:
                    c[i] ^= 'N';
                    break;
            }
        }
        return new String(c);
    }
}
