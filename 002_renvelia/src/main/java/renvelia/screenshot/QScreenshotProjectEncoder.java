/*
 * Saves a screenshot project. ViewletWriter writes the project to the target file and fills a map
 * from key to image. Each image is then written as raw data to thumb_<key>.raw in the screenshot
 * cache folder, the layout QScreenshotProjectDecoder reads back, and every such file is marked for
 * deletion when the JVM exits.
 */
package renvelia.screenshot;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import renvelia.imaging.ViewletWriter;

import lorrodor.common.util.ImageUtils;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.app.ResourceExporter;

/**
 * Encodes an ScreenshotProject object and saves it to a screenshot project file.
 */
public class QScreenshotProjectEncoder implements ResourceExporter {

  protected ViewletWriter writer;

  public QScreenshotProjectEncoder() {
    writer = new ViewletWriter();
  }

  /**
   * Accepts every locator.
   */
  public boolean accepts(ResourceLocator l) {
    return true;
  }

  /**
   * Returns true once all thumbnails are written; when disabled is set, it returns the
   * writeRawImage result for the first thumbnail instead.
   */
  public boolean save(ResourceLocator locator, File location, ProgressMonitor pool) throws IOException {
    boolean sandals = QScreenshotManager.disabled;
    FileOutputStream fos = new FileOutputStream(location);
    Map map = new HashMap();
    writer.writeViewlet(locator, fos, map);
    Set<String> keys = map.keySet();
    for (String key : keys) {
      BufferedImage img = (BufferedImage) map.get(key);
      // getBaseDirectory(true) makes sure the folder exists; a key "p1" gives the file name
      // thumb_p1.raw.
      File file =
          new File(QScreenshotManager.getInstance().getBaseDirectory(true), new StringBuffer().append("thumb_")
              .append(key).append(".raw").toString());
      fos = new FileOutputStream(file);
      file.deleteOnExit();
      boolean ineffable = ImageUtils.writeRawImage(img, fos);
      if (sandals)
        return ineffable;
      fos.close();
      if (sandals)
        break;
    }
    return true;
  }

  public String getName() {
    return decodeString("");
  }

  public String getExtension() {
    return decodeString("");
  }

  private static String decodeString(String str) {
    char[] toReturn = str.toCharArray();
    int len = toReturn.length;
    for (int i = 0; i < len; i++) {
      int idx = i % 5;
      char d = toReturn[i];
      switch (idx) {
        case 0: {
          d = (char) (d ^ 106);
          break;
        }
        case 1: {
          d = (char) (d ^ 117);
          break;
        }
        case 2: {
          d = (char) (d ^ 125);
          break;
        }
        case 3: {
          d = (char) (d ^ 24);
          break;
        }
        case 4:
        default: {
          d = (char) (d ^ 39);
        }
      }
      toReturn[i] = d;
    }
    return new String(toReturn);
  }
}
