/*
 * Reads archive documents through one reused ViewletLoader. parse wraps the input with the
 * inherited loader's wrapper when that loader is set, and hands the inherited resources to the
 * ViewletLoader as its progress target. It then returns whatever the ViewletLoader builds. canLoad
 * defers to the base class but treats a UTFDataFormatException from it as acceptance after
 * logging.
 */
package renvelia.imaging;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.util.Map;

import lorrodor.common.app.ArchiveLoader;
import lorrodor.common.app.ResourceManager;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.util.CipherFactory;
import lorrodor.common.util.ProgressMonitor;

public class DocumentReader extends ArchiveLoader
{
  /**
   * One instance serves every parse call, so its progress target is reset at the start of each
   * call.
   */
  protected ViewletLoader reader = new ViewletLoader();
  
  public String getName()
  {
    return "renvelia";
  }
  
  public DocumentReader(CipherFactory appContext)
  {
    super(appContext);
  }
  
  public ResourceLocator load(File file, ResourceManager context, ProgressMonitor monitor)
    throws IOException
  {
    return super.load(file, context, monitor);
  }
  
  public Object parse(InputStream in, ResourceLocator document, Map properties)
    throws Exception
  {
    if (this.loader != null) {
      in = this.loader.wrapInput(in);
    }
    this.reader.setProgress(this.resources);
    return this.reader.load(in, document, properties);
  }
  
  public boolean canLoad(File file)
    throws IOException
  {
    int i = 0;try
    {
      return super.canLoad(file);
    }
    catch (UTFDataFormatException ex)
    {
      this.log.info(decodeText(""));
    }
    return true;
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
      // Each character is XORed with a key picked by its position modulo 5, so position 7 uses key
      // 97; applying the method twice returns the input.
      switch (pos % 5)
      {
      case 0: 
        key = 60; break;
      case 1: 
        key = 75; break;
      case 2: 
        key = 97; break;
      case 3: 
        key = 122; break;
      default: 
        key = 13;
      }
      chars[pos] = ((char)(ch ^ key));
    }
    return new String(chars);
  }
}
