/*
 * Holds a display configuration read from a resource stream. The static loaders obtain an instance
 * from ResourceReader, and the getters derive colours, padding, alignment, layout type, banner
 * size and images from a property table and an image table. loadFromUrl and loadFromStream keep
 * one shared instance for getInstance, while parseStream returns a separate one. Defaults set at
 * construction stay for any setting the tables lack. The static flag decides whether chains of
 * checks stop at their first match.
 */
package renvelia.resource;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

public class AppConfig {

  /**
   * Returned by lookupValue for a missing section or key, so hasNoLink treats an absent link and
   * one stored with this value alike.
   */
  public static final String emptyValue = "";

  public static final int typeOne = 1;
  public static final int typeZero = 0;

  public static final int styleZero = 0;
  public static final int styleOne = 1;
  public static final int styleTwo = 2;
  public static final int styleThree = 3;

  public static final int sizeZero = 0;
  public static final int sizeOne = 1;
  public static final int sizeThree = 3;

  public static final int layoutZero = 0;
  public static final int layoutOne = 1;
  public static final int layoutTwo = 2;

  public static final String keyTitle = "";
  public static final String keyHeader = "";
  public static final String keyFooter = "";
  public static final String keyBody = "";
  public static final String keyLink = "";

  public static final String keyLabel = "";
  public static final String keyColor = "";
  public static final String keyFont = "";
  public static final String keyIcon = "";
  public static final String keyImage = "";

  protected static final String keyBanner = "";
  protected static final String keyStatus = "";
  protected static final String keyLogo = "";
  protected static final String keyButton = "";

  protected static final String keyTop = "";       
  protected static final String keyLeft = "";
  protected static final String keyBottom = "";
  protected static final String keyRight = "";
  protected static final String keyGap = "";
  protected static final String keyHeight = "";
  protected static final String keyWidth = "";
  protected static final String keyAlign = "";

  protected static final int defaultPadding = 10;
  protected static final int defaultSpacing = 39;

  public static final String keyUrl = "";
  public static final String keyHref = "";
  public static final String keyTarget = "";
  public static final String keyAlt = "";
  public static final String keyName = "";
  public static final String keyMode = "";
  public static final String keyRef = "";
  public static final String keyForeground = "";
  public static final String keyBackground = "";
  public static final String keyAlignX = "";
  public static final String keyAlignY = "";
  public static final String keySpacing = "";
  public static final String keyPadding = "";
  
  public static final String keyVersion = "";
  public static final String keyAuthor = "";
  public static final String keyDate = "";
  public static final String keyCopy = "";
  public static final String keyNote = "";
  public static final String keyInfo = "";
  public static final String keyHelp = "";
  public static final String keyExtra = "";
  public static final String keyOther = "";
  public static final String keyMisc = "";

  /**
   * Fallback banner size, used by the banner size getters when there is no link or the layout is
   * layoutZero.
   */
  private static final int defaultWidth = 468;
  private static final int defaultHeight = 60;

  public static final String keySession = "";
  public static final int defaultFlag = 0;
  
  private static final int bannerWidth = defaultWidth;
  private static final int bannerHeight = defaultHeight;

  /**
   * Shared instance stored by loadFromStream and read by getInstance; null until a load stores
   * one, and again after resetInstance.
   */
  private static AppConfig instance = null;
  private Hashtable images = new Hashtable();

  private int mode;
  private boolean enabled;
  private Color backgroundColor;
  private Color foregroundColor;
  private Insets padding;
  
  private int alignX;
  private int alignY;
  
  private int spacing;
  /**
   * Set by parseProperties and holding Strings and nested Hashtable sections; getters that read it
   * throw NullPointerException until it is set.
   */
  private Hashtable properties;

  /**
   * Static switch read here and by the panel classes. At zero, each if-chain returns or breaks at
   * its first hit; otherwise later branches still run and can overwrite the result. StatusPanel's
   * constructor may raise it.
   */
  public static int flag = typeZero;  

  // **** PUBLIC METHODS ****

  public static void resetInstance() {
    instance = null;
  }

  public static AppConfig loadFromUrl(String filename) {
    // An existing instance is returned without opening the URL. Any failure, from a malformed
    // address to a read or parse error, is swallowed and leaves instance null, so callers must
    // check the result.
    if (instance == null) {
      try {
        URL url = new URL(filename);
        loadFromStream(url.openStream());
      } catch (Exception ex) {
        instance = null;
      }
    }
    return instance;
  }

  public static AppConfig parseStream(InputStream input) {
    AppConfig config = null;
    ResourceReader reader = new ResourceReader();
    config = reader.load(input);
    return config;
  }

  public static AppConfig loadFromStream(InputStream input) {
    ResourceReader reader = new ResourceReader();
    // Replaces the shared instance with whatever load returns, even when one already exists.
    instance = reader.load(input);
    return instance;
  }

  public static AppConfig getInstance() {
    return instance;
  }

  // **** PROTECTED **** *************************************************

  protected AppConfig() {
    initDefaults();
  }

  // **** PUBLIC METHODS **** ********************************************

  public boolean hasNoLink() {
    // getLinkUrl maps a missing section or key to emptyValue, so both cases count as having no
    // link.
    return getLinkUrl().equals(emptyValue);
  }

  public int getDisplayMode() {
    return mode;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public Color getBackgroundColor() {
    return backgroundColor;
  }

  public Color getForegroundColor() {
    return foregroundColor;
  }


  public String getTitle() {
    // Gives emptyValue, not null, when the section or key is missing, as do getPath, getAddress
    // and getLinkUrl.
    return lookupValue("logo", "url");
  }

  public String getLabel() {
    return (String) properties.get("name");
  }

  public int getCount() {
    int cnt = typeZero;
    String str = (String) properties.get(xorString(""));
    if (str == null)
      return typeZero;

    // An absent entry gives zero; text that is not a decimal integer makes parseInt throw
    // NumberFormatException, which is not caught.
    cnt = Integer.parseInt(str);
    return cnt;
  }
    
  public int getLayoutType() {
    int align = layoutZero;
    if (hasNoLink())
      return align;
    String value = lookupValue(xorString(""), xorString(""));
    if (value != null) {
      // With flag zero, a match on the first comparison returns layoutOne. Otherwise the second
      // comparison still runs, and a match there moves the result to layoutTwo. A value matching
      // neither keeps layoutZero.
      if (xorString("").equalsIgnoreCase(value)) {
        align = layoutOne;
        if (flag == 0)
          return align;
      }
      if (xorString("").equalsIgnoreCase(value))
        align = layoutTwo;
    }
    return align;
  }

  public String getPath() {
    return lookupValue(xorString(""), xorString(""));
  }

  public String getAddress() {
    return lookupValue(xorString(""), xorString(""));
  }

  public String getLinkUrl() {
    return lookupValue(xorString(""), xorString(""));
  }

  public Image getHeaderImage() {
    return (Image) images.get("header");
  }

  public Image getFooterImage() {
    return (Image) images.get("footer");
  }

  public Image getLeftImage() {
    return (Image) images.get("left");
  }

  public Image getRightImage() {
    return (Image) images.get("right");
  }

  public Image getTopImage() {
    return (Image) images.get("top");
  }

  public Image getBottomImage() {
    return (Image) images.get("bottom");
  }

  public Image getCornerImage() {
    // A missing image yields a new 100 by 10 placeholder on every call; it is never stored, so
    // repeated calls return different objects.
    return lookupImage("corner", 100, 10);
  }

  public Image getSideImage() {
    return lookupImage("side", 100, 10);
  }

  public Image getButtonImage() {
    return lookupImage("button", 100, 10);
  }

  public Image getBannerImage() {
    // Banner and status placeholders are 280 by 180, so LinkInfoPanel and StatusPanel, which size
    // themselves from these, always get an image.
    return lookupImage("banner", 280, 180);
  }

  public Image getStatusImage() {
    return lookupImage("status", 280, 180);
  }

  public Image getLogoImage() {
    return (Image) images.get("logo");
  }

  public Insets getPadding() {
    // Returns the stored Insets object itself, so a caller that changes it changes this config's
    // padding too.
    return padding;
  }

  public int getTopPadding() {
    return padding.top;
  }

  public int getLeftPadding() {
    return padding.left;
  }

  public int getBottomPadding() {
    return padding.bottom;
  }

  public int getRightPadding() {
    return padding.right;
  }

  public int getGap() {
    return spacing;
  }
  
  public int getBannerHeight() {
    int result = typeZero;
    // Precedence with flag zero: no link gives bannerHeight (60); else layoutTwo gives 0; else the
    // logo's height; else 60 for layoutZero and 0 for layoutOne. Example: a link, layoutOne and a
    // 90-pixel logo give 90. With a nonzero flag, every step runs and the last one that applies
    // wins.
    int count = flag;
    
    Image img = getLogoImage();

    if (hasNoLink()) {
      result = bannerHeight;
      if (count == 0) 
         return result;
    }

    if (getLayoutType() == layoutTwo) {
      result = typeZero;
      if (count == 0)
         return result;
    }

    if (img != null) {
      result = img.getHeight(null);
      if (count == 0)
        return result;
    }

    if (getLayoutType() == layoutZero)
      result = bannerHeight;

    return result;
  }

  public int getBannerWidth() {
    int result = typeZero;
    // Same precedence as getBannerHeight without the layoutTwo step: no link gives 468, else the
    // logo's width, else 468 for layoutZero and 0 otherwise.
    int count = flag;
    
    Image img = getLogoImage();

    if (hasNoLink()) {
      result = bannerWidth;
      if (count == 0) 
              return result;
    }

    if (img != null) {
      result = img.getWidth(null);
      if (count == 0)
        return result;
    }

    if (getLayoutType() == layoutZero)
      result = bannerWidth;

    return result;
  }


  public int getAlignX() {
    return alignX;
  }

  public int getAlignY() {
    return alignY;
  }

  public int getTotalHeight() {
    int height = getBannerHeight();
    int result = getTopPadding();

    // The banner height and a second top padding are added only when the layout is not layoutTwo,
    // the height is positive and alignX is zero. Example with flag zero, no link and defaults: 10
    // + 60 + 10 = 80.
    if (getLayoutType() != layoutTwo && height > 0 && getAlignX() == 0)
      result += height + getTopPadding();
    return result;
  }

  // ******************** PRIVATE METHODS ********************

  private void initDefaults() {
    enabled = true;

    mode = sizeOne;

    backgroundColor = Color.white;
    foregroundColor = Color.black;
    
    int padSize = defaultPadding;
    padding = new Insets(padSize, padSize, padSize, padSize);
    
    spacing = defaultSpacing;
    alignX = 0;
    alignY = 0;
  }

  // an image the skin lacks: a blank outlined square stands in
  private Image lookupImage(String key, int width, int height) {
    Image image = (Image) images.get(key);
    if (image == null) {
      image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      Graphics g = image.getGraphics();
      g.setColor(Color.gray);
      g.drawRect(0, 0, width - 1, height - 1);
      g.dispose();
    }
    return image;
  }

  protected void putImage(String key, Image image) {
    // Hashtable rejects null keys and values with NullPointerException; a repeated key replaces
    // the earlier image.
    this.images.put(key, image);
  }

  protected void parseProperties(Hashtable annotations) {
    properties = annotations;
    String value = (String) properties.get(xorString(""));

    // Only a value that starts with the looked-up prefix is treated as a colour. substring(2)
    // drops its first two characters, and the rest is read as hexadecimal RGB.
    if (value != null && value.indexOf(xorString("")) == 0) {
      float[] hsb = new float[3];
      value = value.substring(2);
      // Non-hex text makes parseInt throw NumberFormatException, which is not caught here. new
      // Color(int) takes the low 24 bits as opaque RGB; for example, ff8000 gives 0xFF8000.
      int rgb = Integer.parseInt(value, 16);
      backgroundColor = new Color(rgb);
      Color.RGBtoHSB(backgroundColor.getRed(), backgroundColor.getGreen(),
          backgroundColor.getBlue(), hsb);
      // Foreground follows HSB brightness, the largest channel over 255. Above 0.5 it is black, or
      // white when flag is nonzero; otherwise it is white. For 0xFF8000 the brightness is 1.0, so
      // black.
      if (hsb[2] > 0.5) {
        foregroundColor = Color.black;
        if (flag != 0) 
          foregroundColor = Color.white;
      } else {
        foregroundColor = Color.white;
      }
    }

    value = (String) properties.get(xorString(""));
    if (value != null) {
      mode = Integer.parseInt(value);
    }

    value = (String) properties.get(xorString(""));
    // Absent or equal to emptyValue means enabled, and any other text disables. This is reassigned
    // on every call.
    enabled = value == null || value.equals(emptyValue);
    
    // Both sections are optional, and the parsers return at once on null. A value that is not a
    // Hashtable throws ClassCastException.
    parsePadding((Hashtable) properties.get(xorString("")));
    parseAlignment((Hashtable) properties.get(xorString("")));
  }

  private void parseAlignment(Hashtable align) {
    int flagValue = AppConfig.flag;
    if (align == null)
      return;
    String value = (String) align.get(xorString(""));
    // The labelled block lets a match leave the horizontal chain without returning, so vertical
    // alignment is still parsed. Matches map to alignX 0, 1, 3 and 2 in that order, and an
    // unmatched value leaves alignX unchanged.
    horizontal: {
      if (value != null) {
        if (xorString("").equalsIgnoreCase(value)) {
          alignX = 0;
          if (flagValue == typeZero) break horizontal;
        }
        
        if (xorString("").equalsIgnoreCase(value)) {
          alignX = 1;
          if (flagValue == typeZero) break horizontal;
        }
          
        if (xorString("").equalsIgnoreCase(value)) {
          alignX = 3;
          if (flagValue == typeZero) break horizontal;
        }
          
        if (xorString("").equalsIgnoreCase(value)) {
          alignX = 2;
        }
      }
    }

    value = (String) align.get(xorString(""));
    if (value != null) {
      if (xorString("").equalsIgnoreCase(value)) {
        alignY = 0;
        if (flagValue == typeZero) return;   
      }
        
      if (xorString("").equalsIgnoreCase(value)) {
        alignY = 1;
        if (flagValue == typeZero) return;   
      }
        
      if (xorString("").equalsIgnoreCase(value)) {
        alignY = 3;
      }
    }
  }

  private void parsePadding(Hashtable padding) {
    if (padding == null)
      return;
    String value = (String) padding.get(xorString(""));
    if (value != null) {
      // Each side changes only when present and keeps defaultPadding otherwise; non-numeric text
      // throws NumberFormatException. The parameter hides the field, hence this.padding.
      this.padding.top = Integer.parseInt(value);
    }

    value = (String) padding.get(xorString(""));
    if (value != null) {
      this.padding.left = Integer.parseInt(value);
    }

    value = (String) padding.get(xorString(""));
    if (value != null) {
      this.padding.bottom = Integer.parseInt(value);
    }

    value = (String) padding.get(xorString(""));
    if (value != null) {
      this.padding.right = Integer.parseInt(value);
    }
  }

  private String lookupValue(String sectionType, String type) {
    // Two-level lookup: the section table under sectionType, then the entry under type within it.
    // A missing section or entry gives emptyValue, never null; a section that is not a Hashtable
    // throws ClassCastException.
    String result = emptyValue;
    Hashtable section = (Hashtable) properties.get(sectionType);
    if (section != null) {
      result = (String) section.get(type);
    }

    if (result == null)
      result = emptyValue;
    return result;
  }

  // decodes a string by XOR with a repeating five-value key
  private static String xorString(String val) {
    char[] ca = val.toCharArray();
    int ea = ca.length;

    // Positions 0, 5, 10 and so on share the first key value. The length is unchanged, and XOR
    // with the same value twice restores each character, so the routine is its own inverse.
    for (int ia = 0; ia < ea; ia++)
      switch (ia % 5) {
      case 0:
        ca[ia] ^= 91;
        break;
      case 1:
        ca[ia] ^= 113;
        break;
      case 2:
        ca[ia] ^= 74;
        break;
      case 3:
        ca[ia] ^= 28;
        break;
      default:
        ca[ia] ^= 20;
        break; 
      }
    return new String(ca);  
  }
}
