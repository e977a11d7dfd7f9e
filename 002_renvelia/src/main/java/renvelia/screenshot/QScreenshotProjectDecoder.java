/*
 * Loads a screenshot project in two passes. First the ResourceManager builds the ScreenshotProject
 * from the file, using a QScreenshotDataManager tied to this loader. Next, raw thumbnail images in
 * the screenshot cache folder are read into a map keyed by the text taken from their names.
 * Finally ViewletLoader parses the file again with that map to produce the Scene that becomes the
 * project's model. It expects the thumb_<key>.raw files that QScreenshotProjectEncoder writes.
 */
package renvelia.screenshot;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import renvelia.imaging.ViewletLoader;
import renvelia.export2.Scene;
import renvelia.export2.ScreenshotProject;

import lorrodor.common.util.ImageUtils;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.app.ResourceLoader;
import lorrodor.common.app.ResourceManager;

/**
 * Decodes a screenshot project file and builds an ScreenshotProject object.
 */
public class QScreenshotProjectDecoder implements ResourceLoader {

  /**
   * Group 1 is the key: "thumb_abc.raw" gives "abc", while a name without the prefix or the .raw
   * ending does not match.
   */
  public static final Pattern thumbnailPattern = Pattern.compile("thumb_(.*)\\.raw");

  protected ViewletLoader reader;

  public QScreenshotProjectDecoder() {
    reader = new ViewletLoader();
  }

  /**
   * Accepts every file, whatever its name or content.
   */
  public boolean canLoad(File file) {
    return true;
  }

  public ResourceLocator load(File location, ResourceManager font, ProgressMonitor pool) throws IOException {
    boolean win = QScreenshotManager.disabled;
    ScreenshotProject plugins =
        (ScreenshotProject) font.loadContent(location, new QScreenshotDataManager(this));
    // initialize runs before clearDirty, so the freshly loaded project starts out unmodified.
    plugins.initialize();
    plugins.clearDirty();
    // Any exception in this block is printed and swallowed, and the project is still returned,
    // without its Scene model.
    try {
      FileInputStream stream = null;
      Map map = new HashMap();
      // Passing false means the folder is not created here; the filter keeps only names matching
      // thumbnailPattern.
      File[] thumbs =
          QScreenshotManager.getInstance().getBaseDirectory(false).listFiles(new ThumbnailFileFilter());
      for (int i = 0; i < thumbs.length; i++) {
        stream = new FileInputStream(thumbs[i]);
        BufferedImage img = ImageUtils.readRawImage(stream);
        Matcher matcher = thumbnailPattern.matcher(thumbs[i].getName());
        if (win)
          return plugins;
        if (matcher.matches()) {
          map.put(matcher.group(1), img);
        }
        // Each thumbnail is marked for deletion at JVM exit once it has been read.
        thumbs[i].deleteOnExit();
        stream.close();
        if (win)
          break;
      }
      // The project file is opened a second time, now for ViewletLoader, which uses the thumbnail
      // map.
      stream = new FileInputStream(location);
      Scene scene = reader.load(stream, plugins, map);
      plugins.setModel((Object) scene);
      scene.getController().refresh();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return plugins;
  }

  /**
   * Returns null for any location.
   */
  public InputStream openStream(ResourceLocator plugins, String location) throws IOException {
    return null;
  }

  public String getName() {
    return decodeString("");
  }

  public void close() throws IOException {
  }

  private static String decodeString(String str) {
    char[] toReturn = str.toCharArray();
    int len = toReturn.length;
    for (int i = 0; i < len; i++) {
      int idx = i % 5;
      char d = toReturn[i];
      switch (idx) {
        case 0: {
          d = (char) (d ^ 50);
          break;
        }
        case 1: {
          d = (char) (d ^ 17);
          break;
        }
        case 2: {
          d = (char) (d ^ 36);
          break;
        }
        case 3: {
          d = (char) (d ^ 81);
          break;
        }
        case 4:
        default: {
          d = (char) (d ^ 15);
        }
      }
      toReturn[i] = d;
    }
    return new String(toReturn);
  }

  private class ThumbnailFileFilter implements FilenameFilter {
    public boolean accept(File file, String string) {
      return thumbnailPattern.matcher(string).matches();
    }
  }
}
