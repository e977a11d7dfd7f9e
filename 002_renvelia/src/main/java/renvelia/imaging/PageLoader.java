/*
 * Copies pages from a source screenshot project into a target project. Each page is written to an
 * XML element and read back into the target under a fresh id, then inserted at consecutive indices
 * from a given frame. In text blocks that carry a marker pair, pattern matches are replaced with
 * target project values or system properties. A copy with any replacement is not given the source
 * page's image. As the source store's resolver, it imports each referenced resource into the
 * target once and reuses the new name afterwards.
 */
package renvelia.imaging;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import renvelia.border.StyledTextBlock;
import renvelia.edit.TextEditor;
import renvelia.export2.Page;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.Scene;

import org.apache.log4j.Logger;
import org.jdom.Element;

import lorrodor.common.app.BackgroundTask;
import lorrodor.common.app.NameResolver;
import lorrodor.common.app.ResourceManager;
import lorrodor.common.resource.ImageResource;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.resource.SvgSource;
import lorrodor.common.util.FileUtils;
import lorrodor.common.util.ProgressMonitor;

public class PageLoader implements NameResolver
{
  protected static Logger LOG = Logger.getLogger(decodeText(""));
  
  protected ScreenshotProject document;
  protected ScreenshotProject target;
  /**
   * settings is the source's project data; it supplies the current frame and the child pages that
   * refresh and renderPage copy.
   */
  protected Scene settings;
  
  /**
   * Maps a source resource name to the name it received in the target, so repeated references
   * import only once.
   */
  protected HashMap cache = new HashMap();
  private static final String emptyValue = "";
  
  public PageLoader(File file, ResourceManager context)
    throws IOException
  {
    // The file is loaded via BackgroundTask.runAndWait and becomes the source; the context's
    // current content becomes the target.
    this(BackgroundTask.runAndWait(file, context), context.getContent());
  }
  
  public PageLoader(ResourceLocator source, ResourceLocator destination)
    throws IOException
  {
    this.target = ((ScreenshotProject)destination);
    this.document = ((ScreenshotProject)source);
    // With a null source, settings stays null, so refresh, renderPage and renderAllWith need a
    // non-null source; both arguments must be ScreenshotProject instances or the casts throw.
    if (this.document != null)
    {
      this.document.getStore().setResolver(this);
      this.settings = this.document.getProjectData();
    }
  }
  
  public ScreenshotProject getDocument()
  {
    return this.document;
  }
  
  public void refresh()
  {
    refreshWith((ProgressMonitor)null);
  }
  
  public void refreshWith(ProgressMonitor monitor)
  {
    renderPage(this.settings.getCurrentFrame());
  }
  
  public void renderPage(int index)
  {
    renderPageWith(index, null);
  }
  
  public void renderPageWith(int index, ProgressMonitor monitor)
  {
    renderItems(this.settings.childIterator(), true, index, monitor);
  }
  
  public void renderAll(Collection pages)
  {
    renderAllWith(pages, null);
  }
  
  public void renderAllWith(Collection pages, ProgressMonitor monitor)
  {
    renderAllAt(pages, this.settings.getCurrentFrame());
  }
  
  public void renderAllAt(Collection pages, int index)
  {
    renderAllAtWith(pages, index, null);
  }
  
  public void renderAllAtWith(Collection pages, int index, ProgressMonitor monitor)
  {
    renderItems(pages.iterator(), true, index, monitor);
  }
  
  public void renderItems(Iterator pages, boolean copyImages, int index, ProgressMonitor monitor)
  {
    // Pages go to index, index+1 and so on in iteration order, so three pages from index 4 land at
    // 4, 5 and 6; the monitor advances once per page, and the target is marked dirty after the
    // copies.
    int flag = ProjectLoader.abortFlag;int count = 0;
    while (pages.hasNext())
    {
      Page page = (Page)pages.next();
      LOG.debug(decodeText("") + (count + 1));
      renderItem(page, copyImages, index + count);
      count++;
      if (flag != 0) {
        return;
      }
      if (monitor != null) {
        monitor.step();
      }
      if (flag != 0) {
        break;
      }
    }
    this.target.markDirtyIfClean();
  }
  
  // Copies a page into the target project through its XML form
  protected void renderItem(Page page, boolean copyImage, int index)
  {
    // A fresh writer and loader per page keep any state from carrying over between pages.
    ViewletWriter writer = new ViewletWriter();
    ViewletLoader loader = new ViewletLoader();
    // Serialising from the source and loading into the target yields an independent page bound to
    // the target, under the id its project data hands out.
    Element element = writer.toElement(this.document, page);
    try
    {
      String id = this.target.getProjectData().nextId();
      Page copy = loader.loadViewlet(element, this.target, id);
      boolean substituted = hasSubstitutions(copy);
      // copyImage matters only when no marker was replaced.
      if ((copyImage) && (!substituted)) {
        copy.setImage(page.getImage());
      }
      this.target.getProjectData().insertPage(copy, index);
    }
    catch (Exception ex)
    {
      // A failure on one page is printed and that page is left out; renderItems continues with the
      // next one.
      ex.printStackTrace();
    }
  }
  
  private boolean hasSubstitutions(Page page)
  {
    int flag = ProjectLoader.abortFlag;boolean changed = false;
    Iterator items = ((Vector)page.getAllItems()).iterator();
    while (items.hasNext())
    {
      // Every item is cast to StyledTextBlock, so another item type throws ClassCastException,
      // which renderItem catches.
      StyledTextBlock block = (StyledTextBlock)items.next();
      boolean hasMarkers = block.hasMarkerPair();
      if (flag != 0) {
        return hasMarkers;
      }
      // substitute runs only for blocks with a marker pair, and every block is visited, so one
      // changed block is enough to return true.
      if ((hasMarkers) && (substitute(block))) {
        changed = true;
      }
      if (flag != 0) {
        break;
      }
    }
    return changed;
  }
  
  // Replaces each matched marker in the block's text with its project value
  private boolean substitute(StyledTextBlock block)
  {
    int flag = ProjectLoader.abortFlag;String pattern = decodeText("");
    int end = 0;
    boolean changed = false;
    String text = block.getRichText();
    StringBuffer result = new StringBuffer();
    // Group 1 of each match is the key; text between matches is copied unchanged, and end records
    // where the last match stopped.
    Matcher matcher = Pattern.compile(pattern).matcher(text);
    while (matcher.find())
    {
      String key = matcher.group(1);
      // For a 20-character text with one match spanning 5 to 12, the result gets characters 0 to
      // 4, then the value, then 12 to 19 after the loop.
      result.append(text.substring(end, matcher.start()));
      end = matcher.end();
      String value = resolveKey(key);
      if (flag != 0) {
        return changed;
      }
      // A key with no project value does not by itself mark the block as changed.
      if (value == null)
      {
        value = "" + key + "";
        if (flag != 0) {
          changed = true;
        }
      }
      else
      {
        changed = true;
      }
      result.append(value);
      if (flag != 0) {
        break;
      }
    }
    // The block is rewritten, and TextEditor.attach applied, only when some key resolved.
    if (changed)
    {
      if (end < text.length()) {
        result.append(text.substring(end, text.length()));
      }
      block.setRichText(result.toString());
      TextEditor.attach(block);
    }
    return changed;
  }
  
  private String resolveKey(String key)
  {
    // Keys are resolved against the target's project data rather than the source's, so copied text
    // takes the destination's title, author and the like.
    Scene scene = this.target.getProjectData();
    Object value = null;
    if (key.equals(decodeText(""))) {
      value = scene.getCompany();
    } else if (key.equals(decodeText(""))) {
      value = scene.getUrl();
    } else if (key.equals(decodeText(""))) {
      value = scene.getAuthor();
    } else if (key.equals(decodeText(""))) {
      value = scene.getIconFile();
    } else if (key.equals(decodeText(""))) {
      value = scene.getThumbFile();
    } else if (key.equals(decodeText(""))) {
      value = scene.getDescriptionText();
    } else if (key.equals(decodeText(""))) {
      value = scene.getTitle();
    } else if (key.equals(decodeText(""))) {
      value = scene.getCopyrightText();
    } else if (key.equals(decodeText(""))) {
      // Dates use the default-locale style from DateFormat.getDateInstance.
      value = DateFormat.getDateInstance().format(scene.getCreatedDate());
    } else if (key.equals(decodeText(""))) {
      value = DateFormat.getDateInstance().format(scene.getModifiedDate());
    } else if (key.startsWith(decodeText(""))) {
      // A key with the recognised prefix resolves to the system property named by the rest of the
      // key; a missing property gives null and leaves the marker unresolved.
      value = System.getProperty(key.substring(decodeText("").length(), key.length()));
    }
    if (value != null) {
      // Line breaks in a resolved value are replaced before it enters rich text; the cast expects
      // every getter above to return a String.
      value = ((String)value).replaceAll("\n", decodeText(""));
    }
    return (String)value;
  }
  
  // Copies the named resource into the target project once and returns its new name
  public String resolve(String name)
  {
    SvgSource imported = null;
    SvgSource source = this.document.getStore().getItem(name);
    String fileName = new File(name).getName();
    // The first call for a name imports it, from its stream with the source name's extension, or
    // from its rendered image when it has no stream but is an image resource.
    String path = (String)this.cache.get(name);
    if (path == null)
    {
      InputStream in = source.getStream();
      if (in != null) {
        imported = this.target.importStream(in, FileUtils.extensionOf(source.getName()), fileName);
      } else if ((source instanceof ImageResource)) {
        BufferedImage image = ((ImageResource)source).getResourceImage();
        if (image != null) {
          imported = this.target.loadImage(image, fileName);
        }
      }
      // A failed import is logged and not cached, so it returns null and the next call for the
      // name tries again.
      if (imported == null)
      {
        LOG.warn(decodeText("") + name);
        return null;
      }
      path = imported.getName();
      this.cache.put(name, path);
      // Errors while closing are ignored because the import has already succeeded.
      if (in != null) {
        try
        {
          in.close();
        }
        catch (IOException ex) {}
      }
    }
    LOG.debug(decodeText("") + name + decodeText("") + path);
    return path;
  }
  
  // XOR-decodes an obfuscated string literal
  private static String decodeText(String text)
  {
    char[] chars = text.toCharArray();
    int length = chars.length;
    for (int pos = 0; pos < length; pos++)
    {
      char ch = chars[pos];
      int key;
      // The keys cycle through 15, 102, 31, 31 and 103, so positions 2 and 3 share key 31.
      switch (pos % 5)
      {
      case 0: 
        key = 15; break;
      case 1: 
        key = 102; break;
      case 2: 
        key = 31; break;
      case 3: 
        key = 31; break;
      default: 
        key = 103;
      }
      chars[pos] = ((char)(ch ^ key));
    }
    return new String(chars);
  }
}
