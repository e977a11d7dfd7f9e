/*
 * An auto-hiding popup whose content pane holds one panel, framed by a one-pixel black line with
 * an inner margin. Subclasses put their widgets into getContentPanel(). They can replace the whole
 * frame by overriding createBorder, or change only the margin by overriding createInsets.
 */
package renvelia.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class BorderedPopupWindow extends AutoHideWindow {
  private JPanel contentPanel;
  
  public BorderedPopupWindow(Window parent) {
    super(parent);
  }
  
  public BorderedPopupWindow(Frame parent) {
    super(parent);
  }
  
  /**
   * Runs from the superclass constructors, so the panel exists once construction returns.
   * super.init comes first so that the hide delay is reset.
   */
  protected void init() {
    super.init();
    
    contentPanel = new JPanel(new BorderLayout());
    contentPanel.setBorder(createBorder());
    
    Container c = getContentPane();
    c.setLayout(new BorderLayout());
    c.add(contentPanel, "Center");
  }
  
  protected Border createBorder() {
    // The line border is on the outside and the empty border on the inside, so the margin from
    // createInsets separates the content from the black line.
    return new CompoundBorder(new LineBorder(Color.BLACK, 1),
                              new EmptyBorder(createInsets()));
  }
  
  protected Insets createInsets() {
    // 10 pixels on every side.
    return new Insets(10, 10, 10, 10);
  }
  
  public JPanel getContentPanel() {
    return contentPanel;
  }



    /**
     * Uses the same five-character XOR scheme, by index modulo 5, with this class's own five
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
                e = ')';
            } else if (r == 1) {
                e = '<';
            } else if (r == 2) {
                e = 'i';
            } else if (r == 3) {
                e = 'D';
            } else {
                e = '\032';
            }
            chars[i] = (char) (c0 ^ e);
        }

        return new String(chars);

    }
}
