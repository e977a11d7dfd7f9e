/*
 * Writes a document in the viewlet format through one reused ViewletWriter, names its format
 * renvelia with extension rvp, and accepts any document. When a cipher factory is present, the
 * output is wrapped by it and the wrapper is finished after the viewlet is written. Without a
 * cipher factory, the viewlet goes straight to the caller's stream, which is then flushed.
 */
package renvelia.imaging;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import lorrodor.common.app.AbstractArchiveWriter;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.util.CipherFactory;
import lorrodor.common.util.EncryptedOutputStream;

public class DocumentWriter extends AbstractArchiveWriter
{
  private static final String hint = "";
  protected static final String emptyLabel = "";
  protected ViewletWriter encoder = new ViewletWriter();
  
  public DocumentWriter(CipherFactory appContext)
  {
    super(appContext);
  }
  
  public boolean writeAll(ResourceLocator document, OutputStream out, Map properties)
    throws IOException
  {
    if (this.cipherFactory != null)
    {
      // The encoder writes into the wrapper rather than the caller's stream, so the wrapper sees
      // all of the viewlet before finish is called.
      EncryptedOutputStream wrapped = this.cipherFactory.wrapOutput(out);
      this.encoder.writeViewlet(document, wrapped, properties);
      wrapped.finish();
      if (ProjectLoader.abortFlag == 0) {
        return true;
      }
    }
    this.encoder.writeViewlet(document, out, properties);
    // Flushing pushes out anything the caller's stream buffered, because writeAll never closes
    // that stream.
    out.flush();
    return true;
  }
  
  protected String getFormatName()
  {
    return "viewlet";
  }
  
  public boolean accepts(ResourceLocator document)
  {
    return true;
  }
  
  public String getName()
  {
    return "renvelia";
  }
  
  public String getExtension()
  {
    return "rvp";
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
      // Position modulo 5 picks the key from 114, 107, 39, 122 and 76, so position 6 uses 107.
      switch (pos % 5)
      {
      case 0: 
        key = 114; break;
      case 1: 
        key = 107; break;
      case 2: 
        key = 39; break;
      case 3: 
        key = 122; break;
      default: 
        key = 76;
      }
      chars[pos] = ((char)(ch ^ key));
    }
    return new String(chars);
  }
}
