/*
 * Keeps a document's image items and lets purely numeric names stand for pages of one shared
 * codec, whose bytes are supplied by load. A numeric name that the base store lacks gets a
 * generated key, remembered in pageKeys, and is registered as a CachedImage that renders that page
 * index on demand. findImage adds an item through the containers when lookup finds nothing,
 * choosing its type by the name's prefix.
 */
package renvelia.imaging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import renvelia.codec.DefaultCodec;
import lorrodor.common.app.ItemStore;
import lorrodor.common.app.ResourceLoader;
import lorrodor.common.resource.SvgSource;
import lorrodor.common.util.StreamUtils;

public class ImageStore extends ItemStore
{
  protected DefaultCodec buffer;
  /**
   * Maps a numeric name exactly as given to its generated key, so "5" and "05" get separate
   * entries although both parse to page 5.
   */
  protected HashMap pageKeys = new HashMap();
  protected static final String emptyPrefix = "";
  
  public ImageStore(ResourceLoader container)
  {
    super(container);
    // The codec exists before any data does; pages can only be rendered after load has handed it
    // the bytes.
    this.buffer = new DefaultCodec(this, 0, 0);
  }
  
  public SvgSource findImage(String name)
  {
    String type = decode("");
    if ((name.startsWith(decode(""))) || (name.startsWith(decode("")))) {
      type = decode("");
    }
    SvgSource resource = super.getItem(name);
    if (resource == null) {
      // An item is added only when the store has nothing under this name, using the type chosen
      // above.
      resource = addItemToContainers(name, type, null);
    }
    return resource;
  }
  
  public void register(SvgSource resource)
  {
    registerItem(resource, decode(""), null);
  }
  
  // Numeric names refer to pages held in the codec buffer
  public SvgSource getItem(String name)
  {
    SvgSource resource = super.getItem(name);
    if (resource == null)
    {
      int index = parseIndex(name);
      // Names that are not integers end the lookup with the null base result.
      if (index == -1) {
        return resource;
      }
      String key = (String)this.pageKeys.get(name);
      if (key != null)
      {
        resource = super.getItem(key);
        if (ProjectLoader.abortFlag == 0) {
          return resource;
        }
      }
      // The registered name comes from nextId, while the CachedImage keeps the parsed number as
      // its page index.
      String newKey = nextId() + decode("");
      this.pageKeys.put(name, newKey);
      resource = new CachedImage(getDocument(), this, newKey, this.buffer, index);
      register(resource);
    }
    return resource;
  }
  
  protected boolean isImagePath(String name)
  {
    // A numeric name counts as an image path without consulting the base rule, so "12" qualifies
    // even with no extension.
    return parseIndex(name) != -1 ? true : super.isImagePath(name);
  }
  
  public DefaultCodec getBuffer()
  {
    return this.buffer;
  }
  
  public void load(InputStream in)
    throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The whole stream is read into memory and closed here, so the caller must not use it
    // afterwards; the codec receives the complete byte array.
    StreamUtils.copy(in, out);
    in.close();
    new ByteArrayInputStream(out.toByteArray());
    byte[] bytes = out.toByteArray();
    this.buffer.setData(bytes);
  }
  
  protected int parseIndex(String name)
  {
    int index = -1;
    try
    {
      // Any string Integer.parseInt rejects, null included, yields -1; "-1" itself also yields -1
      // and so is not treated as a page.
      index = Integer.parseInt(name);
    }
    catch (NumberFormatException ex) {}
    return index;
  }
  
  // XOR-decodes an obfuscated string literal
  private static String decode(String text)
  {
    char[] chars = text.toCharArray();
    int length = chars.length;
    for (int pos = 0; pos < length; pos++)
    {
      char ch = chars[pos];
      int key;
      switch (pos % 5)
      {
      case 0: 
        key = 49; break;
      case 1: 
        key = 4; break;
      case 2: 
        key = 70; break;
      case 3: 
        key = 91; break;
      default: 
        key = 80;
      }
      chars[pos] = ((char)(ch ^ key));
    }
    return new String(chars);
  }
}
