/*
 * Paints a rectangular frame from up to nine icons: four corners drawn once at fixed spots, four
 * edges tiled along the gap between their corners, and a center tiled over the interior. Each
 * setter stores its icon and caches its size, with zero for null, and paint places neighbouring
 * pieces from those cached sizes, so absent pieces take no space and are skipped. Constructors
 * either fetch pieces from Localizer.getIcon using the given name plus a per-piece suffix, or
 * accept the icons directly.
 */
package renvelia.component;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;

import renvelia.ui.ImageCache;
import lorrodor.common.i18n.Localizer;

public class IconFrame
{
  private Icon northIcon;
  private Icon northWestIcon;
  private Icon northEastIcon;
  private Icon southIcon;
  private Icon southEastIcon;
  private Icon southWestIcon;
  private Icon westIcon;
  private Icon eastIcon;
  private Icon centerIcon;
  /**
   * Cached piece sizes, written only by the matching setter and zero when that piece is null.
   */
  private int northHeight;
  private int northWestWidth;
  private int northWestHeight;
  private int northEastWidth;
  private int northEastHeight;
  private int southHeight;
  private int southWestWidth;
  private int southWestHeight;
  private int southEastWidth;
  private int southEastHeight;
  private int westWidth;
  private int westHeight;
  private int eastWidth;
  private int eastHeight;
  /**
   * Set only by the (String, int) constructor; the others leave it at 0, STYLE_NONE. paint reads
   * it to decide whether the west edge is drawn.
   */
  private int style;
  public static final int STYLE_NONE = 0;
  public static final int STYLE_FULL = 1;
  public static final int STYLE_NO_WEST = 2;
  public static final int STYLE_NO_CENTER = 3;
  
  // XORs each character with a repeating five-value key.
  private static String decodeString(String encodedString)
  {
    char[] string = encodedString.toCharArray();
    int stringLength = string.length;
    for (int i = 0; i < stringLength; i++)
    {
      switch (i % 5)
      {
      case 0: 
        string[i] = ((char)(string[i] ^ 0x6));
        break;
      case 1: 
        string[i] = ((char)(string[i] ^ 0x8));
        break;
      case 2: 
        string[i] = ((char)(string[i] ^ 0x6D));
        break;
      case 3: 
        string[i] = ((char)(string[i] ^ 0x1C));
        break;
      default: 
        string[i] = ((char)(string[i] ^ 0x5E));
      }
    }
    return new String(string);
  }
  
  /**
   * Without a center piece the interior is left unpainted.
   */
  public IconFrame(String name)
  {
    this(name, false);
  }
  
  public IconFrame(String name, int style)
  {
    this.style = style;
    // Loads only center, west and east pieces; corners and north/south stay null, so in paint the
    // sides and center span the full height of the area.
    setCenter(Localizer.getInstance().getIcon(name + decodeString("")));
    if (this.style == 1)
    {
      setWest(Localizer.getInstance().getIcon(name + decodeString("")));
      setEast(Localizer.getInstance().getIcon(name + decodeString("")));
    }
    else if (this.style == 3)
    {
      // Styles 2 and 3 both leave west empty and use only the east edge; for style 2 paint also
      // skips any west piece set later through setWest.
      setWest(null);
      setEast(Localizer.getInstance().getIcon(name + decodeString("")));
    }
    else if (this.style == 2)
    {
      setWest(null);
      setEast(Localizer.getInstance().getIcon(name + decodeString("")));
    }
    else
    {
      // Any other style value, including STYLE_NONE, loads both sides.
      setWest(Localizer.getInstance().getIcon(name + decodeString("")));
      setEast(Localizer.getInstance().getIcon(name + decodeString("")));
    }
  }
  
  /**
   * Loads all eight border pieces by name; the center is loaded only when includeCenter is true
   * and otherwise stays null.
   */
  public IconFrame(String name, boolean includeCenter)
  {
    setNorth(Localizer.getInstance().getIcon(name + decodeString("")));
    setNorthWest(Localizer.getInstance().getIcon(name + decodeString("")));
    setNorthEast(Localizer.getInstance().getIcon(name + decodeString("")));
    setEast(Localizer.getInstance().getIcon(name + decodeString("")));
    if (includeCenter) {
      setCenter(Localizer.getInstance().getIcon(name + decodeString("")));
    }
    setWest(Localizer.getInstance().getIcon(name + decodeString("")));
    setSouth(Localizer.getInstance().getIcon(name + decodeString("")));
    setSouthWest(Localizer.getInstance().getIcon(name + decodeString("")));
    setSouthEast(Localizer.getInstance().getIcon(name + decodeString("")));
  }
  
  /**
   * Any piece may be null; its setter then records zero size, so that edge takes no space. style
   * stays at 0.
   */
  public IconFrame(Icon northWest, Icon north, Icon northEast, Icon east, Icon southEast, Icon south, Icon southWest, Icon west, Icon center)
  {
    setNorthWest(northWest);
    setNorth(north);
    setNorthEast(northEast);
    setEast(east);
    setCenter(center);
    setWest(west);
    setSouth(south);
    setSouthWest(southWest);
    setSouthEast(southEast);
  }
  
  /**
   * Edges span the gap between their two corners: with w = 100, an 8-pixel-wide north-west and a
   * 10-pixel-wide north-east, the north strip starts at x + 8 and is 82 wide.
   */
  public void paint(Component c, Graphics g, int x, int y, int w, int h)
  {
    if (this.northEastIcon != null) {
      this.northEastIcon.paintIcon(c, g, x + w - this.northEastWidth, y);
    }
    if (this.northIcon != null) {
      ImageCache.tileHorizontally(c, g, this.northIcon, x + this.northWestWidth, y, w - (this.northWestWidth + this.northEastWidth));
    }
    if (this.northWestIcon != null) {
      this.northWestIcon.paintIcon(c, g, x, y);
    }
    if (this.southWestIcon != null) {
      this.southWestIcon.paintIcon(c, g, x, y + h - this.southWestHeight);
    }
    if (this.southIcon != null) {
      ImageCache.tileHorizontally(c, g, this.southIcon, x + this.southWestWidth, y + h - this.southHeight, w - (this.southWestWidth + this.southEastWidth));
    }
    if (this.southEastIcon != null) {
      this.southEastIcon.paintIcon(c, g, x + w - this.southEastWidth, y + h - this.southEastHeight);
    }
    // With h = 50 and 8-pixel-high north-west and south-west corners, the west strip starts at y +
    // 8 and is 34 high.
    if ((this.westIcon != null) && (this.style != 2)) {
      ImageCache.tileVertically(c, g, this.westIcon, x, y + this.northWestHeight, h - (this.northWestHeight + this.southWestHeight));
    }
    if (this.eastIcon != null) {
      ImageCache.tileVertically(c, g, this.eastIcon, x + w - this.eastWidth, y + this.northEastHeight, h - (this.northEastHeight + this.southEastHeight));
    }
    if (this.centerIcon != null)
    {
      // The interior is bounded by the side widths and the west corner heights, not the
      // north/south edge heights: w = 100, h = 50, 6-pixel sides and 8-pixel west corners give 88
      // by 34 at (x + 6, y + 8).
      Rectangle viewClip = new Rectangle(x + this.westWidth, y + this.northWestHeight, w - (this.westWidth + this.eastWidth), h - (this.northWestHeight + this.southWestHeight));
      ImageCache.tileIcon(c, g, this.centerIcon, viewClip.x, viewClip.y, viewClip.width, viewClip.height);
    }
  }
  
  /**
   * Icon and cached size are replaced together, so the size always matches the current icon.
   */
  public void setSouth(Icon south)
  {
    this.southIcon = south;
    this.southHeight = (this.southIcon != null ? this.southIcon.getIconHeight() : 0);
  }
  
  public void setSouthWest(Icon southWest)
  {
    this.southWestIcon = southWest;
    this.southWestWidth = (this.southWestIcon != null ? this.southWestIcon.getIconWidth() : 0);
    this.southWestHeight = (this.southWestIcon != null ? this.southWestIcon.getIconHeight() : 0);
  }
  
  public void setSouthEast(Icon southEast)
  {
    this.southEastIcon = southEast;
    this.southEastWidth = (this.southEastIcon != null ? this.southEastIcon.getIconWidth() : 0);
    this.southEastHeight = (this.southEastIcon != null ? this.southEastIcon.getIconHeight() : 0);
  }
  
  public void setNorth(Icon north)
  {
    this.northIcon = north;
    this.northHeight = (this.northIcon != null ? this.northIcon.getIconHeight() : 0);
  }
  
  public void setNorthWest(Icon northWest)
  {
    this.northWestIcon = northWest;
    this.northWestWidth = (this.northWestIcon != null ? this.northWestIcon.getIconWidth() : 0);
    this.northWestHeight = (this.northWestIcon != null ? this.northWestIcon.getIconHeight() : 0);
  }
  
  public void setNorthEast(Icon northEast)
  {
    this.northEastIcon = northEast;
    this.northEastWidth = (this.northEastIcon != null ? this.northEastIcon.getIconWidth() : 0);
    this.northEastHeight = (this.northEastIcon != null ? this.northEastIcon.getIconHeight() : 0);
  }
  
  public void setWest(Icon west)
  {
    this.westIcon = west;
    this.westWidth = (this.westIcon != null ? this.westIcon.getIconWidth() : 0);
    this.westHeight = (this.westIcon != null ? this.westIcon.getIconHeight() : 0);
  }
  
  public void setEast(Icon east)
  {
    this.eastIcon = east;
    this.eastWidth = (this.eastIcon != null ? this.eastIcon.getIconWidth() : 0);
    this.eastHeight = (this.eastIcon != null ? this.eastIcon.getIconHeight() : 0);
  }
  
  /**
   * No size is cached because paint derives the center area from the surrounding pieces.
   */
  public void setCenter(Icon center)
  {
    this.centerIcon = center;
  }
  
  public Icon getSouth()
  {
    return this.southIcon;
  }
  
  public Icon getWest()
  {
    return this.westIcon;
  }
  
  public Icon getEast()
  {
    return this.eastIcon;
  }
  
  public Icon getNorth()
  {
    return this.northIcon;
  }
  
  /**
   * Reads the icon itself rather than the cached field; returns 0 without a west piece.
   */
  public int getWestHeight()
  {
    if (this.westIcon != null) {
      return this.westIcon.getIconHeight();
    }
    return 0;
  }
}
