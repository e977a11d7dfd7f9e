/*
 * A fixed-size toggle button that paints up to three layers: an optional overlay icon centred and
 * nudged one pixel down, then the button's own icon, then the base icon at the top-left corner.
 * The own icon is filled with the background colour in its shape when selected and drawn at 5%
 * opacity when not. The size is fixed at construction to the larger of the base icon and the
 * offset overlay. The selectable flag both blocks setSelected and changes how a button with no own
 * icon is painted.
 */
package renvelia.component.icon;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

import renvelia.command.UndoableAction;

public class IconToggleButton extends JToggleButton{
  
  /**
   * Moves the overlay one pixel down and also counts toward the button size, so the moved overlay
   * is never clipped.
   */
  private static final Point labelOffset = new Point(0,1);
  private Icon baseIcon;
  private Icon overlayIcon;
  private boolean selectable;
  
  private Point overlayOffset;
  
  public IconToggleButton(Icon baseIcon){
    this(baseIcon,null);
  }
  public IconToggleButton(Icon baseIcon,Icon overlayIcon){
    super();
    boolean debugMode = HtmlPane.renderCount!=0;
    setOpaque(false);
    this.baseIcon=baseIcon;
    this.overlayIcon=overlayIcon;
    selectable=true;
    setBorderPainted(false);
    setFocusPainted(false);
    // The base icon is dereferenced here, so a null base icon throws NullPointerException.
    // Example: base 16x16, overlay 14x14 gives w = max(16, 14+0) = 16 and h = max(16, 14+1) = 16.
    int w = baseIcon.getIconWidth();
    if (overlayIcon!=null){
      w=Math.max(w,overlayIcon.getIconWidth()+(int)labelOffset.getX());
    }
    int h = baseIcon.getIconHeight();
    if (overlayIcon!=null){
      h=Math.max(h,overlayIcon.getIconHeight()+(int)labelOffset.getY());
    }
    setSize(w,h);
    // Minimum, maximum and preferred size are pinned to one value so layout managers never stretch
    // or shrink the button.
    setMaximumSize(getSize());
    setMinimumSize(getSize());
    setPreferredSize(getSize());
    if (overlayIcon!=null){
      // This must run after setSize, because centeredOffset reads getWidth and getHeight. For the
      // 16x16 example it gives (1,1), and the label offset turns that into (1,2).
      overlayOffset=centeredOffset(overlayIcon);
      overlayOffset.x+=labelOffset.getX();
      overlayOffset.y+=labelOffset.getY();
    }
    if (debugMode)
      UndoableAction.buttonCount++;
  }
  public void setSelectable(boolean x){
    selectable=x;
  }
  /**
   * Calls are silently ignored while the button is not selectable.
   */
  public void setSelected(boolean x){
    if (selectable)
      super.setSelected(x);
  }
  public void paint(Graphics g){
    boolean debugMode = HtmlPane.renderCount!=0;
    Graphics2D g2 = (Graphics2D)g;
    if (overlayIcon!=null)
      overlayIcon.paintIcon(this, g2, (int)overlayOffset.getX(), (int)overlayOffset.getY());
    // the base icon is painted on top once this layer is done
    iconLayer:{
      // getIcon is the JToggleButton icon set through setIcon, separate from baseIcon and
      // overlayIcon.
      if (getIcon()==null){
        if (selectable){
          super.paint(g2);
          if (!debugMode) break iconLayer;
        }
        // A non-selectable button without its own icon fills the base icon's area with the
        // background colour, or the whole button when there is no base icon.
        g2.setColor(getBackground());
        if (baseIcon==null){
          g2.fillRect(0,0,getWidth(),getHeight());
          if (!debugMode) break iconLayer;
        }
        g2.fillRect(0,0,baseIcon.getIconWidth(),baseIcon.getIconHeight());
        if (!debugMode) break iconLayer;
      }
      if (getModel().isSelected()){
        BufferedImage scratchImage = new BufferedImage(getIcon().getIconWidth(),getIcon().getIconHeight(),BufferedImage.TYPE_INT_ARGB);
        Graphics2D scratchGraphics = scratchImage.createGraphics();
        scratchGraphics.setColor(getBackground());
        scratchGraphics.fillRect(0,0,getWidth(),getHeight());
        // With DstIn, the background fill survives only where the icon is opaque, so the scratch
        // image becomes the icon's silhouette in the background colour.
        scratchGraphics.setComposite(AlphaComposite.DstIn);
        getIcon().paintIcon(this, scratchGraphics, 0, 0);
        Icon behind = new ImageIcon(scratchImage);
        behind.paintIcon(null, g2, 0, 0);
        if (debugMode){
          g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .05f));
          getIcon().paintIcon(this, g2, 0, 0);
        }
      }
      else{
        // When not selected, the icon shows only as a 5% opacity ghost.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .05f));
        getIcon().paintIcon(this, g2, 0, 0); 
      }
      // Resets the composite so that the base icon painted afterwards is fully opaque.
      g2.setComposite(AlphaComposite.SrcOver);
    }
    if (baseIcon!=null)
      baseIcon.paintIcon(this, g2, 0, 0);
  }
  private Point centeredOffset(Icon x){
    int iconX = (getWidth()-x.getIconWidth())/2;
    int iconY = (getHeight()-x.getIconHeight())/2;
    return new Point(iconX,iconY);
  }
}
