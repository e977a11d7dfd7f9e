/*
 * A framed AWT panel without a layout manager. paint draws a two-tone bevelled border and an
 * outline, then the optional image at imageOffset, then calls super.paint. Any mouse press hides
 * the panel; subclasses register it as their listener and override mousePressed, falling back to
 * this. showUrl opens an address through the applet context once setApplet has supplied one.
 */
package renvelia.resource;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

public class BevelPanel extends Panel implements MouseListener {
  /**
   * Default insets set by the constructor; subclasses replace them through setInsets.
   */
  final Insets margin = new Insets(5, 8, 8, 8);

  final Color backgroundColor = new Color(208, 208, 208);
  final Color outlineColor = new Color(38, 38, 38);
  final Color lightColor = new Color(209, 209, 209);
  final Color midLightColor = new Color(199, 199, 199);
  final Color midShadowColor = new Color(132, 132, 132);
  final Color darkColor = new Color(161, 161, 161);

  Point imageOffset = new Point(0, 0);

  Image image;
  Insets insets;
  Applet applet;

  public BevelPanel() {
    setLayout(null);
    setInsets(margin);
    setBackground(backgroundColor);
  }

  public void setApplet(Applet applet) {
    this.applet = applet;
  }

  /**
   * Overrides Container.getInsets, so layout managers and sizeToChildren use the stored value.
   */
  public Insets getInsets() {
    return insets;
  }

  public void setInsets(Insets insets) {
    this.insets = insets;
  }

  public void sizeToChildren() {
    int i = AppConfig.flag, j = 0, k = 0;
    // validate runs first so preferred sizes are current. Children are stacked: heights add up,
    // width takes the maximum, and insets are added. Example: 100x20 and 80x30 with the default
    // margin give 116 by 63.
    validate();

    for (int num = 0; num < getComponentCount(); num++) {
      Dimension size = getComponent(num).getPreferredSize();
      k += size.height;
      j = Math.max(j, size.width);
      
      // With a nonzero flag, the method returns after the first child and never resizes.
      if (i != 0)
        return;
    }

    setSize(j + insets.left + insets.right, k + insets.top + insets.bottom);
  }

  /**
   * Skips the background clear that the default update does before painting.
   */
  public void update(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {
    Dimension size = getSize();
    // Saved so the caller's Graphics colour is restored at the end.
    Color color = g.getColor();

    // draw outside border
    g.setColor(lightColor);
    g.drawLine(1, 1, size.width - 2, 1); // top
    g.drawLine(1, 1, 1, size.height - 2); // left

    g.setColor(midLightColor);
    g.drawLine(2, 2, size.width - 3, 2); // inner top
    g.drawLine(2, 2, 2, size.height - 3); // inner left

    g.setColor(midShadowColor);
    g.drawLine(size.width - 2, 2, size.width - 2, size.height - 2); // right
    g.drawLine(1, size.height - 2, size.width - 2, size.height - 2); // bottom

    g.setColor(darkColor);
    g.drawLine(size.width - 3, 3, size.width - 3, size.height - 3); // inner
                                                                    // right
    g.drawLine(2, size.height - 3, size.width - 3, size.height - 3); // inner
                                                                     // bottom

    g.setColor(outlineColor); // outline box
    g.drawRect(0, 0, size.width - 1, size.height - 1);

    if (image != null) {
      g.drawImage(image, imageOffset.x, imageOffset.y, this);
    }
    super.paint(g);
    g.setColor(color);
  }

  public void mouseClicked(MouseEvent evt) {
  }

  public void mouseEntered(MouseEvent evt) {
  }

  public void mouseExited(MouseEvent evt) {
  }

  /**
   * A press on the panel or on any component that registered it hides the panel.
   */
  public void mousePressed(MouseEvent evt) {
    setVisible(false);
  }

  public void mouseReleased(MouseEvent evt) {
  }

  public void showUrl(String url, boolean newWindow) {
    if (applet != null) {
      try {
        // With newWindow, the target form of showDocument runs, and with flag zero it stops there.
        // Otherwise the plain form also opens the address. Nothing happens without an applet, and
        // a bad URL is printed, not thrown.
        if (newWindow) {
          applet.getAppletContext().showDocument(new URL(url), xorString(""));
          if (AppConfig.flag == 0)
            return;
        }
        applet.getAppletContext().showDocument(new URL(url));
      } catch (Exception ex) {
        ex.printStackTrace(System.out);
      }
    }
  }

  // decodes a string by XOR with a repeating five-value key
  private static String xorString(String val) {
    char[] ca = val.toCharArray();
    int ea = ca.length;
   
    for (int ia = 0; ia < ea; ia++)
      switch (ia % 5) {
      case 0:
        ca[ia] ^= 113;
        break;
        
      case 1:
        ca[ia] ^= 15;
        break;
        
      case 2:
        ca[ia] ^= 105;
        break;
        
      case 3:
        ca[ia] ^= 127;
        break;
        
      default:
        ca[ia] ^= 62;
        break; 
      }
   
    return new String(ca);
  }
}
