package renvelia.ui;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.KeyEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.AttributedString;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.accessibility.Accessible;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import renvelia.QMainApp;
import renvelia.node.ComponentNode;
import renvelia.node.SceneNode;
import renvelia.draw.ImageSprite;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.export2.TreeNode;
import renvelia.border.ListItem;
import renvelia.border.SelectableNode;
import renvelia.edit.link.PathMover;
import renvelia.drawing.shape.ImageShape;
import renvelia.drawing.shape.PaintShape;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.app.DesktopLauncher;
import lorrodor.common.util.PlatformInfo;

public class CommonUtils
{
  private static Logger log = LogManager.getLogger(decryptString(""));
  
  public static final long FRAMES_PER_SECOND = 25l;

  // Splits x at every occurrence of sep.
  public static Collection split(String x, String sep)
  {
    Vector result = new Vector();
    int i = 0;
    while (i < x.length())
    {
      int idx = x.indexOf(sep, i);
      String s;
      if (idx == -1)
      {
        s = x.substring(i);
        i = x.length();
      }
      else
      {
        s = x.substring(i, idx);
        i = idx + sep.length();
      }
      result.add(s);
      if (loopFlag) break;
    }
    return result;
  } 
  
  /**
   * Calculates the angle between two vectors. x = sx * ex + sy * ey; d = |s| *
   * |e| * cos a a = arccos(d / |s| * |e|)
   * 
   * @param s
   *          1st vector (the coordinates have to be relative to the vertex of
   *          the angle).
   * @param e
   *          2nd vector (the coordinate have to be relative to the vertex of
   *          the angle)
   * @return The angle between the two vectors.
   */
  public static double angleBetween(Point2D s, Point2D e)
  {
    double ds = Math.sqrt(s.getX() * s.getX() + s.getY() * s.getY());
    double de = Math.sqrt(e.getX() * e.getX() + e.getY() * e.getY());
    double dse = s.getX() * e.getX() + s.getY() * e.getY();

    double a = dse / ds / de;

    return Math.acos(a);
  }

  public static String keyStrokeText(KeyStroke keyStroke)
  {
    String result = "";
    if (keyStroke != null)
    {
      int modifiers = keyStroke.getModifiers();
      if (modifiers > 0)
      {
        result += KeyEvent.getKeyModifiersText(modifiers) + "";
      }
      result += KeyEvent.getKeyText(keyStroke.getKeyCode());
    }
    return result;
  }

  public static long toFrames(double sec)
  {
    return (long) (sec * 1000.0 / FRAMES_PER_SECOND);
  }

  public static String formatTime(long frames)
  {
    return formatTime(frames, false);
  }
  
  public static boolean loopFlag = false;

  public static String formatTime(long frames, boolean withTenthOfSecond)
  {
    StringBuffer result = new StringBuffer();
    
    int miliSec = 50 + (int) (frames * FRAMES_PER_SECOND);
    
    int sec = miliSec / 1000;
    
    if (withTenthOfSecond)
    {
      int tenthOfSec = (miliSec - sec * 1000) / 100;
      
      result.append(sec);
      result.append('.');
      result.append(tenthOfSec);
      
      if (!loopFlag) return result.toString();
    }
    
    int min = sec / 60;
    sec = sec - min * 60; // get sec in minute
    
    if (min < 10) result.append('0');
    result.append(min);
    result.append(':');
    if (sec < 10) result.append('0');
    result.append(sec);
        
    return result.toString();
  }

  /**
   * Copies a file.
   * 
   * @param dst
   *          The destination file.
   * @param src
   *          The source file.
   * @throws FileNotFoundException
   * @throws IOException
   */
  public static void copyFile(File dst, File src) throws FileNotFoundException, IOException
  {
    FileInputStream fis = null;
    FileOutputStream fos = null;
    try
    {
      if (dst.getAbsolutePath().equals(src.getAbsolutePath()))
      {
        log.warn(decryptString("") + dst.getAbsolutePath());
        return;
      }
      log.info(decryptString("") + src.getName() + decryptString("") + dst.getName());
      fis = new FileInputStream(src);
      fos = new FileOutputStream(dst);
      FileChannel srcChannel = fis.getChannel();
      FileChannel dstChannel = fos.getChannel();
      ByteBuffer bbuf = ByteBuffer.allocateDirect(0x800);
      for (;;)
      {
        int len = srcChannel.read(bbuf);
        if (len == -1 && loopFlag) break;
        
        if (len == -1) break;
        bbuf.flip();
        dstChannel.write(bbuf);
        bbuf.clear();
        
        if (loopFlag) break;
      }
    }
    finally
    {
      if (fos != null) fos.close();
      if (fis != null) fis.close();
    }
  }

  /**
   * Moves a file.
   * 
   * @param dst
   *          The destination file.
   * @param src
   *          The source file.
   * @throws FileNotFoundException
   * @throws IOException
   */
  public static void moveFile(File dst, File src) throws FileNotFoundException, IOException
  {
    if (dst.getAbsolutePath().equals(src.getAbsolutePath())) return;
    copyFile(dst, src);
    src.delete();
  }

  /**
   * Deletes the contents (and all subdirectories) of a directory. Does NOT
   * delete the directory parameter.
   * 
   * @param dir
   *          Directory to delete.
   */
  public static void deleteRecursively(File dir)
  {
    File[] files = dir.listFiles();
    if (files != null)
    {
      for (int i = 0; i < files.length; i++)
      {
        if (files[i].isDirectory())
        {
          deleteRecursively(files[i]);
        }
        files[i].delete();
        if (loopFlag) break;
      }
    }
  }

  public static void copyDirectory(File dst, File src)
  {
    copyDirectory(dst, src, null);
  }

  public static void copyDirectory(File dst, File src, Map nameMapping)
  {
    log.info(decryptString("") + src.getAbsolutePath() + decryptString("") + dst.getAbsolutePath());
    if (!dst.exists()) dst.mkdirs();

    File[] files = src.listFiles();
    if (files != null)
    {
      for (int i = 0; i < files.length; i++)
      {
        String dstName = dst.getAbsolutePath() + File.separator + remapName(files[i].getName(), nameMapping);
        File dstf = new File(dstName);
        if (files[i].isDirectory())
        {
          dstf.mkdirs();
          copyDirectory(dstf, files[i], nameMapping);
        }
        else
        {
          try
          {
            copyFile(dstf, files[i]);
          }
          catch (Exception ex)
          {
            log.error(decryptString(""), ex);
          }
        }
        if (loopFlag) break;
      }
    }
  }

  /**
   * Similar to {@link #copyDirectory(File, File)}, but moves the files of the
   * src directory into the dst directory instead of copying them (possibly
   * replacing existing files). Errors are passed to the exception manager.
   * 
   * @see #copyDirectory(File, File)
   */
  public static void copyDirectoryQuietly(File dst, File src)
  {

    File[] files = src.listFiles();
    if (files != null)
    {
      for (int i = 0; i < files.length; i++)
      {
        if (files[i].isDirectory())
        {
          File parent = new File(dst.getAbsolutePath() + File.separator + files[i].getName());
          parent.mkdirs();
          copyDirectoryQuietly(parent, files[i]);
        }
        else
        {
          try
          {

            File dstf = new File(dst.getAbsolutePath() + File.separator + files[i].getName());
            moveFile(dstf, files[i]);
          }
          catch (Exception e1)
          {
            QExceptionManager.getInstance().handle(e1);
          }
        }
        if (loopFlag) break;
      }
    }
  }

  /**
  * Adds entries to a ZipOutputStream. For each file in the list, entry is its
  * own filename, relative to the base path.
  */
  public static void addToZip(ZipOutputStream zipOut, String basePath, File directory) throws IOException
  {
    File[] files = directory.listFiles();
    if (files != null)
    {
      for (int i = 0; i < files.length; i++)
      {
        if (files[i].isDirectory())
        {
          addToZip(zipOut, basePath, files[i]);
        }
        else
        {
          zipOut.putNextEntry(new ZipEntry(files[i].getAbsolutePath().substring(basePath.length())));
          int length = (int) files[i].length();
  
          FileInputStream in = new FileInputStream(files[i]);
          try
          {
            byte[] buf = new byte[length];
            in.read(buf, 0, length);
            zipOut.write(buf, 0, length);
          }
          finally
          {
            in.close();
          }
          zipOut.closeEntry();
        }
        if (loopFlag) break;
      }
    }
  }

  public static void unzip(String zip, String dstDir)
  {
    try
    {
      // Open the ZIP file
      ZipFile in = new ZipFile(zip);
      String basePath = new File(dstDir + File.separator).getCanonicalPath();
      if (!basePath.endsWith(File.separator)) basePath += File.separator;
      // Enumerate each entry
      for (Enumeration entries = in.entries(); entries.hasMoreElements();)
      {
        ZipEntry entry = (ZipEntry) entries.nextElement();
        // Get the entry name
        String file = entry.getName();
        file = dstDir + File.separator + file;
        file.replaceAll("", "");
        File f = new File(file);
        String canonical = f.getCanonicalPath();
        if (!canonical.startsWith(basePath) && !(canonical + File.separator).equals(basePath))
        {
          throw new IOException("Zip entry outside destination directory: " + entry.getName());
        }
        if (loopFlag) return;
          if (entry.isDirectory())
          {
            // If it's a directory, create all dirs in the path
            f.mkdirs();
          }
          else
          {
            // If it's a file, extract it
            InputStream is = in.getInputStream(entry);
            BufferedInputStream bis = new BufferedInputStream(is);
            // Make sure the parent dir(s) exist
            File parent = new File(f.getParent());
            parent.mkdirs();
            // Write the file
            FileOutputStream fos = new FileOutputStream(f);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            int read = 0;
            while (true)
            {
              read = bis.read();
              if (read != -1)
              {
                bos.write((byte) read);
              }
              else
              {
                break;
              }
              if (loopFlag) { bos.close(); break; }
            }
            bos.close();
            fos.close();
          }
      }
    }
    catch (FileNotFoundException fnfex)
    {
      log.error(decryptString(""), fnfex);
      QExceptionManager.getInstance().handle(fnfex);
    }
    catch (ZipException zipex)
    {
      log.error(decryptString(""), zipex);
      QExceptionManager.getInstance().handle(zipex);
    }
    catch (IOException ioex)
    {
      log.error(decryptString(""), ioex);
      QExceptionManager.getInstance().handle(ioex);
    }
  }

  public static void loopClip(AudioClip audioClip)
  {
    audioClip.loop();
  }

  public static void playSound(String filename)
  {
    try
    {
      AudioClip clip = Applet.newAudioClip(new URL(decryptString("") + filename));
      clip.play();
    }
    catch (Exception e)
    {
      log.error(decryptString(""), e);
    }
  }

  public static String getParentDirectoryName(String path)
  {
    int idx = path.lastIndexOf(File.separator);
    if (idx < 0) return path;
    String p = path.substring(0, idx);
    idx = p.lastIndexOf(File.separator);
    if (idx < 0) return p;
    return path.substring(idx + 1, path.lastIndexOf(File.separator));
  }

  /**
   * Sets background and opaque recursively to all children of component.
   * @param component The component.
   * @param color The background color.
   */
  public static void setBackgroundRecursive(Component component, Color color)
  {
    component.setBackground(color);
    if (color.getAlpha() != 255 && component instanceof JComponent)
    {
      ((JComponent) component).setOpaque(false);
    }
    if (component instanceof Container)
    {
      Component[] children = ((Container) component).getComponents();
      for (int i = 0; i < children.length; i++)
      {
        setBackgroundRecursive(children[i], color);
        
        if (loopFlag) break;
      }
    }
  }

  public static void setTooltipWithShortcut(AbstractButton button, String toolTipText, String keyBinding)
  {
    button.setToolTipText(tooltipWithShortcut(toolTipText, keyBinding));
  }

  public static void setTooltipWithShortcut(AbstractButton button, String toolTipText, KeyStroke keyBinding)
  {
    button.setToolTipText(appendShortcut(toolTipText, keyBinding));
  }

  public static String appendShortcut(String toolTipText, KeyStroke keyBinding)
  {
    if (keyBinding != null)
    {
      toolTipText += decryptString(""); //$NON-NLS-1$
      toolTipText += keyStrokeText(keyBinding);
    }

    return toolTipText;
  }

  public static String tooltipWithShortcut(String toolTipText, String keyBinding)
  {
    if (keyBinding != null && keyBinding.length() != 0)
    {
      toolTipText += decryptString(""); //$NON-NLS-1$
      toolTipText += keyStrokeText(KeyStroke.getKeyStroke(keyBinding));
    }

    return toolTipText;
  }

  public static void runCommand(String commandLine, String imageName, String fileName, String filePath)
  {
    try
    {
      String command = decryptString("") + imageName + decryptString("") + fileName + ""; //$NON-NLS-1$
      log.info(decryptString("") + command); //$NON-NLS-1$
      DesktopLauncher.getInstance().launch(command);
    }
    catch (Exception e)
    {
      QExceptionManager.getInstance().handle(e);
    }
  }

  public static Icon cropIcon(Icon icon, int top, int left, int bottom, int right)
  {
    GraphicsConfiguration defaultGraphicsConfiguration = GraphicsEnvironment.getLocalGraphicsEnvironment()
        .getDefaultScreenDevice().getDefaultConfiguration();
    BufferedImage image = defaultGraphicsConfiguration.createCompatibleImage(icon.getIconWidth(), icon.getIconHeight(), Transparency.TRANSLUCENT);
    icon.paintIcon(null, image.createGraphics(), 0, 0);
    return new ImageIcon(image.getSubimage(left - 1, top - 1, icon.getIconWidth() - (left + right), icon.getIconHeight() - (top + bottom)));
  }

  public static Icon cropIconCentered(Icon icon, int width, int height)
  {
    return cropIcon(icon, (icon.getIconHeight() - height) / 2, (icon.getIconWidth() - width) / 2, (icon.getIconHeight() - height) / 2,
        (icon.getIconWidth() - width) / 2);
  }

  public static String toRgbString(int rgb)
  {
    return "" + ((rgb & 0xff0000) >> 16 & 0xff) + "" + ((rgb & 0xff00) >> 8) + "" + (rgb & 0xff) + "";
  }

  public static void openWithProgram(File file, String program)
  {
    String filePath = file.getAbsolutePath();
    String command = null;
    if (PlatformInfo.isWindows())
    {
      command = decryptString("") + program + " " + filePath;
    }
    else if (PlatformInfo.isWindows())
    {
      command = decryptString("") + program + " " + filePath;
    }
    else if (PlatformInfo.isMac())
    {
    }
    try
    {
      if (command != null) Runtime.getRuntime().exec(command);
    }
    catch (Exception e)
    {
      log.error(decryptString("") + filePath, e);
      QExceptionManager.getInstance().handle(e);
    }
  }
  
  public static String replaceAllOccurrences(String s, String oldStr, String newStr)
  {
    if (s.indexOf(oldStr) == -1) return s;

    StringBuffer result = new StringBuffer();
    int idx = -1;
    int lastIdx = 0;
    while ((idx = s.indexOf(oldStr, lastIdx)) >= 0)
    {
      result.append(s.substring(lastIdx, idx));
      result.append(newStr);
      lastIdx = idx + oldStr.length();
      
      if (loopFlag) return result.toString();
    }
    result.append(s.substring(lastIdx));
    return result.toString();
  }  

   
  public static void showImageDialog(String title, BufferedImage image)
  {
    new ImageDialog(title, image).setVisible(true);
  }
  
  public static void showDialog(String title, ImageSprite imageSprite)
  {
    InfoDialog d = new InfoDialog(title, imageSprite);
    d.setResizable(true);
    d.setVisible(true);    
  }
  
  public static Cursor createCursor(String fileName, Point hotSpot, int cursorType)
  {
    Cursor result;
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    if (toolkit.getMaximumCursorColors() == 0)
      return Cursor.getPredefinedCursor(cursorType);
      
    URL url = ClassLoader.getSystemResource(decryptString("") + fileName);
    if (url == null) return Cursor.getPredefinedCursor(cursorType);
    Image i = toolkit.getImage(url);
    if (i == null) return Cursor.getPredefinedCursor(cursorType);
    
    result = toolkit.createCustomCursor(i, hotSpot, fileName);
        
    return result;
  }
  
  private static String remapName(String name, Map map)
  {
    if (map == null) return name;
    String result;
    int idx = name.indexOf("");
    String ext = name;
    if (idx > 0) ext = name.substring(0, idx);
    if (map.containsKey(ext))
    {
      String extFmt = "";
      if (idx > 0) extFmt = name.substring(idx);
      result = map.get(ext) + extFmt;
    }
    else
    {
      result = name;
    }
    log.info(decryptString("") + name + decryptString("") + result);
    return result;
  }

  private void logLayerStats()
  {
    Scene m = QMainApp.getMainWindow().getScene();

    for (int i = 0, pages = 0; i < m.getChildCount(); i++)
    {
      TreeNode root = m.getChild(i);

      if (root instanceof Page)
      {
        pages++;
        Page s = (Page) root;
        int images = 0;
        int paints = 0;
        int listitems = 0;
        int selectables = 0;
        int paths = 0;

        nodeLoop: for (int j = 0; j < s.getChildCount(); j++)
        {
          TreeNode node = s.getChild(j);
          if (node instanceof SceneNode)
          {
            SceneNode lj = (SceneNode) node;
            for (int k = 0; k < lj.getChildCount(); k++)
            {
              if (lj.getChild(k) instanceof ComponentNode)
              {
                if (((ComponentNode) lj.getChild(k)).getComponent() instanceof SelectableNode)
                {
                  selectables++;
                }
                else if (((ComponentNode) lj.getChild(k)).getComponent() instanceof ListItem)
                  listitems++;
              }
              
              if (loopFlag) continue nodeLoop;
            }
          }
          else if (node instanceof ImageShape)
          {
            images++;
          }
          else if (node instanceof PaintShape)
          {
            paints++;
          }
          else if (node instanceof PathMover)
          {
            paths++;
          }
          
          if (loopFlag) break nodeLoop;

        }

        if (images > 1 || paints > 1 || listitems > 1 || selectables > 1 || paths > 1)
        {
          log.debug(decryptString("") + pages);
          if (images > 1)
            log.debug(decryptString("") + images);
          if (paints > 1)
            log.debug(decryptString("") + paints);
          if (listitems > 1)
            log.debug(decryptString("") + listitems);
          if (selectables > 1)
            log.debug(decryptString("") + selectables);
          if (paths > 1)
            log.debug(decryptString("") + paths);
        }
      }
      if (loopFlag) break;
    }
  }
  
  public static Component findComponent(Component root, Class type)
  {
    if (type.isInstance(root)) return root;

    if (root instanceof Container)
    {
      Container currentContainer = (Container) root;

      for (int i = 0; i < currentContainer.getComponentCount(); i++)
      {
        Component result = findComponent(currentContainer.getComponent(i), type);
        
        if (result != null) return result;
        
        if (loopFlag) break;
      }
    }
    return null;
  }

  public static Accessible findAccessible(Component root, Class type)
  {
    if ((root instanceof Accessible) && type.isInstance(root)) return (Accessible) root;
    for (int i = 0; i < SwingUtilities.getAccessibleChildrenCount(root); i++)
    {
      Accessible child = SwingUtilities.getAccessibleChild(root, i);
      if (type.isInstance(child))
        return child;
      if (child instanceof Component)
      {
        Accessible result = findAccessible((Component) child, type);
        if (result != null)
          return result;
      }
      
      if (loopFlag) break;
    }

    return null;
  }

  /**
   * Calculates the scale factor of a source rectangle to fit into a target
   * rectangle.
   * 
   * @param src
   *          Dimension of the source rectangle.
   * @param dst
   *          Dimension of the target rectangle.
   * @return The scale factor applied to the source rectangle.
   */
  public static double scaleFactor(Dimension src, Dimension dst)
  {
    double scale = 1;
    if (src.getWidth() / src.getHeight() < dst.getWidth() / dst.getHeight())
    {
      scale = dst.getHeight() / src.getHeight();
    }
    else
    {
      scale = dst.getWidth() / src.getWidth();
    }
    return scale;
  }

  /**
   * Calculates the center offset of a source rectangle in a target rectangle.
   * 
   * @param size1
   *          Dimension of the source rectangle.
   * @param size2
   *          Dimension of the target rectangle.
   * @return The offset of the topLeft corner of the source rectangle relative
   *         to the origin of the target rectangle.
   */
  public static Point centerOffset(Dimension size1, Dimension size2)
  {
    double x = (size2.getWidth() - size1.getWidth()) * 0.5;
    double y = (size2.getHeight() - size1.getHeight()) * 0.5;
    return new Point((int) x, (int) y);
  }

  public static boolean equalsSafe(Object o1, Object o2)
  {
    if (o1 == o2) return true;
    if (o1 == null || o2 == null) return false;
    return o1.equals(o2);
  }

  /**
   * Modidies the string <code>text</code> so that it breaks lines according
   * to the font and width given.
   * 
   * @param text
   *          <code>String</code> to wrap.
   * @param font
   *          Font to use.
   * @param tolerance
   *          Maximum width of a line.
   * @return The wrapped text as a <code>String<code>.
   */
  public static String wrapText(String text, Font font, float tolerance)
  {

    StringBuffer sbuf = new StringBuffer(text);
    
    AttributedString paragraph = new AttributedString(text);
    
    paragraph.addAttribute(TextAttribute.FONT, font);

    LineBreakMeasurer measurer = new LineBreakMeasurer(paragraph.getIterator(), new FontRenderContext(null, false, false));

    int lastPos = measurer.getPosition();

    while (lastPos < text.length())
    {
      measurer.nextLayout(tolerance);
      if (lastPos != 0)
      {
        sbuf.replace(lastPos - 1, lastPos, "\n"); //$NON-NLS-1$
      }
      lastPos = measurer.getPosition();
      
      if (loopFlag) break;
    }

    return sbuf.toString();
  }

  public static String colorToHex(Color color)
  {
    if (color == null) return ""; //$NON-NLS-1$
    String r = CommonUtils.toHex2(color.getRed());
    String g = CommonUtils.toHex2(color.getGreen());
    String b = CommonUtils.toHex2(color.getBlue());
    return "#" + r + g + b; //$NON-NLS-1$
  }

  /**
   * Encodes a two digit hex string from an integer.
   * 
   * @param j
   *          Value to encode.
   * @return Two (!) digit hex string.
   */
  public static String toHex2(int j)
  {
    String s = Integer.toHexString(j);
    if (s.length() == 0)
    {
      s = decryptString(""); //$NON-NLS-1$
      if (!loopFlag) return s;
    }
    if (s.length() == 1)
    {
      s = "0" + s; //$NON-NLS-1$
    }
    return s;
  }

  public static Color parseColor(String hex)
  {
    if (hex == null || hex.length() == 0) return null;
    int r, g, b;
    r = g = b = 255;
    try
    {
      r = Integer.parseInt(hex.substring(1, 3), 16);
      g = Integer.parseInt(hex.substring(3, 5), 16);
      b = Integer.parseInt(hex.substring(5, 7), 16);
    }
    catch (Throwable t)
    {
    	log.warn(decryptString("") + hex); //$NON-NLS-1$
    }
    return new Color(r, g, b);
  }
  
  static public void setTooltipRecursive(JComponent c, String tooltip)
  {
    c.setToolTipText(tooltip);
    for (int j = 0; j < c.getComponentCount(); j++)
    {
      Component lj = c.getComponent(j);
      if (lj instanceof JComponent)
      {
        setTooltipRecursive((JComponent) lj, tooltip);
      }
      
      if (loopFlag) break;
    }

  }
  
  static public void collectComponents(Container root, Class clazz, Collection memo)
  {
    for (int i = 0; i < root.getComponentCount(); i++)
    {
      Component c = root.getComponent(i);
      if (clazz.isInstance(c))
      {
        memo.add(c);
      }
      if (c instanceof Container)
      {
        collectComponents((Container) c, clazz, memo);
      }
      
      if (loopFlag) break;
    }
  }
  
  /**
   * Creates a placeholder string for maximum string length given.
   * 
   * <p>Returns a 'X' 'X' ... string one character longer than the longest
   * string in <code>strings</code>.
   * <p>The original string array remains unchanged.
   *  
   * @param strings An array of strings to measure.
   * @return <code>X</code> of the length of the strings
   */
  public static String xPlaceholder(String[] strings)
  {
      if (strings == null|| strings.length == 0) return decryptString(""); //$NON-NLS-1$

      int len = 0;
      for (int i = 0; i < strings.length; i++)
      {
          if (strings[i].length() > len) len = strings[i].length();

          if (loopFlag) break;
      }
      
      StringBuffer buf = new StringBuffer();
      for (int x = 0; x <= len; x++)
      {
          buf.append('X');
          if (loopFlag) break;
      }
      return buf.toString();
  }

  /**
   * Searches for a zip entry given by name ignoring case (&lt;&gt;"File.gif" and "file.gif" and
   * "FILE.GIF" are the same).
   * @param file Zip file to search in.
   * @param name File name pattern of entry to search.
   * 
   * <code>name</code> may have / or \\ characters instead of <code>File.separator</code>
   * characters. They're interpreted to match each other. 
   * 
   * @return First (!) matching zip entry or <code>null</code> if not found.
   */
  public static ZipEntry findEntry(ZipFile file, String name)
  {
      name = name.toLowerCase().replace('\\','/');
      
      Enumeration entries = file.entries();
      while (entries.hasMoreElements())
      {
          ZipEntry entry = (ZipEntry) entries.nextElement();
          if (name.equals(entry.getName().toLowerCase().replace('\\','/')))
          {
              return entry;
          }
          if (loopFlag) return null;
      }
      return null;
  }
  
  /**
   * Ensure a save filename to write.
   * <p>Discards all characters except [a-z][A-Z][0-9]-_ to be save for any OS. 
   * @param name The canonical name of the file.
   * @return The name with all other characters removed.
   */
  public static String sanitizeFileName(String name)
  {
      
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < name.length(); i++)
      {
		char c = name.charAt(i);
		if ((c >= 'a' && c <='z') || (c>='A') && (c<='Z') || (c>='0') && (c<='9') || c == '_' || c== '-' ) buf.append(c);
    
    if (loopFlag) return name;
	}
      return buf.toString();
  }

    private static String decryptString(String input) {
        // XOR key (placeholder values)
        char[] key = { 0, 0, 0, 0, 0 };
        char[] encoded = input.toCharArray();
        int length = encoded.length;

        for (int idx = 0; idx < length; idx++) {
            encoded[idx] ^= key[idx % 5];
        }

        return new String(encoded);
    }

}
