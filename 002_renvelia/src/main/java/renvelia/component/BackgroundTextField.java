/*
 * A digits-only text field that paints an icon image behind its text and draws no border. The icon
 * comes from the Localizer under a key produced by decodeText, and the icon's height sets the
 * field's height.
 */
package renvelia.component;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.border.EmptyBorder;

import lorrodor.common.i18n.Localizer;

public class BackgroundTextField extends IntTextField {
  protected ImageIcon backgroundIcon;
  protected Image backgroundImage;
  protected int iconHeight;

  public BackgroundTextField(int columns) {
    super(columns);
    // The image and its height are stored in fields, so painting does not have to query the icon
    // again.
    backgroundIcon = Localizer.getInstance().getIcon(decodeText(""));
    backgroundImage = backgroundIcon.getImage();
    iconHeight = backgroundIcon.getIconHeight();
    setBorder(new EmptyBorder(1, 5, 0, 0));
    // The height is the icon height plus 2 pixels. The width is the preferred width that follows
    // from the column count.
    setSize(new Dimension((int)getPreferredSize().getWidth(), iconHeight + 2));
  }

    public void paintComponent(Graphics g) {
        // The image is drawn at the origin first, so the field's own text painting lands on top of
        // it.
        g.drawImage(backgroundImage, 0, 0, null);
        super.paintComponent(g);
    }

    public void paintBorder(Graphics paramGraphics) {
    }

    /**
     * XORs each character with one of five fixed characters, chosen by index modulo 5. Indices 0,
     * 5 and 10 use the first character, indices 1 and 6 use the second, and so on. Running the
     * method twice returns the input.
     */
    private static String decodeText(String obj) {
        char[] chars = obj.toCharArray();
        int l = chars.length;

        for (int i = 0; i < l; i++) {
            char c0 = chars[i];
            int r = i % 5;
            char e;
            if (r == 0) {
                e = '\t';
            } else if (r == 1) {
                e = 'w';
            } else if (r == 2) {
                e = '\006';
            } else if (r == 3) {
                e = 'N';
            } else {
                e = 'M';
            }
            chars[i] = (char) (c0 ^ e);
        }

        return new String(chars);

    }
}
