/*
 * Border for the highlighted list entry: 3 pixels on top, 2 on each side and none below. It fills
 * the top strip with the given color, draws a black line at y=1, and paints the side strips in the
 * component's background color. It uses the component's size rather than the passed bounds.
 */
package renvelia.ui3;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

class TopBarBorder implements Border {
   /**
    * getBorderInsets returns this same Insets object, so a caller that changes it changes the
    * border.
    */
   private Insets insets = new Insets(3, 2, 0, 2);
   private Color color;

   public TopBarBorder(Color c) {
      color = c;
   }

   @Override
   public Insets getBorderInsets(Component c) {
      return insets;
   }

   @Override
   public boolean isBorderOpaque() {
      return false;
   }

   @Override
   public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
      Dimension d = c.getSize();
      g.setColor(color);
      g.fillRect(0, 0, d.width, insets.top);
      g.setColor(Color.BLACK);
      g.drawLine(0, 1, d.width, 1);
      g.setColor(c.getBackground());
      g.fillRect(0, insets.top, 2, d.height - insets.top);
      g.fillRect(d.width - 2, insets.top, 2, d.height - insets.top);
   }

}
