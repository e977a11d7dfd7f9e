/*
 * Singleton store of small images, each with a point, kept as files in a thumbnails folder under
 * the platform cache directory. When the class loads, the constructor reads every file in that
 * folder into ImageIcons whose description is built from the point. cacheImage returns a stored
 * icon whose pixels match the new image exactly; otherwise it writes a new pointerN.icon file and
 * adds that icon. Display and size settings live in PreferenceStore, and createCursor builds
 * custom cursors from system resources.
 */
package renvelia.ui;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import renvelia.draw.Bitmap;
import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.util.PlatformInfo;

public class ThumbnailCache
{
  /**
   * Created eagerly when the class loads, so the folder scan happens on the first use of the
   * class.
   */
  private static ThumbnailCache INSTANCE = new ThumbnailCache();

  private static final String BLANK = "";

  private static final String BLANK_ALT = "";

  private static final int ZERO_A = 0;

  private static final int ZERO_B = 0;

  private Vector thumbnails;

  /**
   * Field initializers run before the constructor body, so cacheDir is already set when the
   * constructor uses it.
   */
  private File cacheDir = new File(PlatformInfo.getCacheDirectory(), "thumbnails");

  public static ThumbnailCache getInstance()
  {
    return INSTANCE;
  }

  private ThumbnailCache()
  {
    // mkdir creates only the last folder; if the folder still cannot be listed, listFiles returns
    // null and the list starts empty.
    if (!cacheDir.exists())
    {
      cacheDir.mkdir();
    }

    // One Point serves as readImage's out-parameter; its coordinates are copied into the
    // description before the next file overwrites them.
    Point p = new Point();
    BufferedImage image;

    File[] files = cacheDir.listFiles();

    thumbnails = new Vector();

    if (files != null)
    {
      ImageIcon icon;
      for (int i = 0; i < files.length;i++)
      {
        if (files[i].isFile())
        {
          image = readImage(p, files[i].getAbsolutePath());
          icon = new ImageIcon(image);
          icon.setDescription(BLANK + p.x + BLANK + p.y + BLANK);
          thumbnails.add(icon);
        }
      }
    }
  }

  public Vector getThumbnails()
  {
    return thumbnails;
  }

  public File getCacheDir()
  {
    return cacheDir;
  }

  public Icon cacheImage(Image image,Point p)
  {
    Icon icon;

    if ((icon = findMatchingIcon(image)) == null)
    {
      int i = 0;
      // Picks the first free name: if pointer0.icon and pointer1.icon exist, the new file becomes
      // pointer2.icon.
      File imageFile = new File(cacheDir,"pointer" + i++ + ".icon");

      while (imageFile.exists())
        imageFile = new File(cacheDir,"pointer" + i++ + ".icon");
      // Precondition: the image must be a BufferedImage, or the cast throws ClassCastException.
      writeImage(imageFile.getAbsolutePath(), (BufferedImage)image, p);

      icon = new ImageIcon(image);
      ((ImageIcon)icon).setDescription(BLANK + p.x + BLANK + p.y + BLANK);

      thumbnails.add(icon);

      return icon;
    }

    return icon;
  }

  /**
   * Reads the layout that writeImage produces: one leading int that is skipped, the point, width
   * and height, then width times height ARGB ints in row order. Fills p in place and returns null
   * if any step fails.
   */
  public BufferedImage readImage(Point p,String filename)
  {
    BufferedImage image = null;
    Bitmap bitmap;

    try
    {
      DataInputStream dis = new DataInputStream(new FileInputStream(filename));
      dis.readInt();
      p.x = dis.readInt();
      p.y = dis.readInt();
      int width = dis.readInt();
      int height = dis.readInt();
      bitmap = new Bitmap(width, height);
      // Pixels pass through a Bitmap first, and its clip size bounds both loops.
      for (int y = 0; y < bitmap.clipHeight; y++)
        for (int x = 0; x < bitmap.clipWidth; x++)
          bitmap.setPixel(x, y, dis.readInt());
      dis.close();
      image = new BufferedImage(bitmap.clipWidth, bitmap.clipHeight,BufferedImage.TYPE_INT_ARGB);
      for (int y = 0; y < bitmap.clipHeight; y++)
        for (int x = 0; x < bitmap.clipWidth; x++)
          image.setRGB(x, y, bitmap.getPixel(x, y));
    }
    catch (Exception e)
    {}

    return image;
  }

  /**
   * Writes a fixed marker int, x, y, width and height, then one ARGB int per pixel in row order; a
   * 16x16 image takes 5*4 + 256*4 = 1044 bytes. Failures go to QExceptionManager.
   */
  public void writeImage(String filename, BufferedImage image, Point p)
  {
    try
    {
      DataOutputStream dos = new DataOutputStream(new FileOutputStream(filename));
      dos.writeInt(-1430532899);
      dos.writeInt(p.x);
      dos.writeInt(p.y);
      dos.writeInt(image.getWidth());
      dos.writeInt(image.getHeight());
      for (int y = 0; y < image.getHeight(); y++)
        for (int x = 0; x < image.getWidth(); x++)
          dos.writeInt(image.getRGB(x, y));
      dos.close();
    }
    catch (Exception e)
    {
      QExceptionManager.getInstance().handle(e);
    }
  }

  /**
   * Linear search for an icon whose image has the same size and the same ARGB value at every
   * pixel; it returns null when none matches. Each stored icon's image is cast to BufferedImage.
   */
  private Icon findMatchingIcon(Image anImage)
  {
    boolean similar;
    ImageIcon icon = null;
    ImageIcon curIcon;
    Iterator it = thumbnails.iterator();
    BufferedImage curImage;
    BufferedImage image = (BufferedImage) anImage;

    while (it.hasNext())
    {
      curIcon = (ImageIcon) it.next();
      curImage = (BufferedImage) curIcon.getImage();
      // images of another size can never match
      if (curImage.getWidth() != image.getWidth() || curImage.getHeight() != image.getHeight())
        continue;
      similar = true;
      for (int y = 0; y < curImage.getHeight(); y++)
        for (int x = 0; x < curImage.getWidth(); x++)
          if (curImage.getRGB(x, y) != image.getRGB(x, y))
          {
            similar = false;
            break;
          }
      if (similar)
        return curIcon;
    }
    return icon;
  }

  /**
   * Looks the cursor image up on the system class path by name, with p as the hotspot. It falls
   * back to the predefined cursor of defaultCursorType when the toolkit reports zero cursor colors
   * or the resource is missing.
   */
  public static Cursor createCursor(String name,Point p,int defaultCursorType)
  {
    Toolkit toolkit=Toolkit.getDefaultToolkit();

    if (toolkit.getMaximumCursorColors() != 0)
    {
      URL url = ClassLoader.getSystemResource(decode("")+name);
      if (url != null)
      {
        Image cursorImage = toolkit.getImage(url);
        if (cursorImage != null)
          return toolkit.createCustomCursor(cursorImage, p , name);
      }
    }
    return Cursor.getPredefinedCursor(defaultCursorType);
  }

  public boolean isShowThumbnails()
  {
    // Defaults to true when no value is stored.
    return PreferenceStore.getInstance().getBoolean("thumbnails.show", true);
  }

  public void setShowThumbnails(boolean show)
  {
    PreferenceStore.getInstance().setBoolean("thumbnails.show", show);
  }

  public int getCacheSize()
  {
    // Defaults to 3 when no value is stored.
    return PreferenceStore.getInstance().getInt("thumbnails.size", 3);
  }

  public void setCacheSize(int size)
  {
    PreferenceStore.getInstance().setInt("thumbnails.size", size);
  }
  /**
   * XORs each character with one of five constants chosen by its index modulo 5.
   */
  static private String decode(String s)
  {
    int length = 5;
    char[] chars = s.toCharArray();
    final int l = chars.length;
    for (int j = 0; j < l; j++) {
        switch (j%length) {
                    case 0: chars[j] = (char)(chars[j]^Integer.parseInt("6a", 16)); break;
                    case 1: chars[j] = (char)(chars[j]^Integer.parseInt("4a", 16)); break;
                    case 2: chars[j] = (char)(chars[j]^Integer.parseInt("7f", 16)); break;
                    case 3: chars[j] = (char)(chars[j]^Integer.parseInt("13", 16)); break;
                    default: chars[j] = (char)(chars[j]^Integer.parseInt("4a", 16)); 
                }
    }
    return new String(chars);
  }
}
