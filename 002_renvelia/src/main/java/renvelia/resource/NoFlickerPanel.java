/*
 * A panel with no layout manager whose update paints without first clearing the background.
 */
package renvelia.resource;

import java.awt.Graphics;
import java.awt.Panel;

public class NoFlickerPanel extends Panel {
  public NoFlickerPanel() {
    super(null);
  }

  public void update(Graphics g) {
    paint(g);
  }
}
