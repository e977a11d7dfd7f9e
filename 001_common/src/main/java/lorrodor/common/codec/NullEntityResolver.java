/*
 * Supplies a SAX EntityResolver that answers every external entity lookup with empty content,
 * whatever the identifiers.
 */
package lorrodor.common.codec;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves every external entity to empty content.
 */
public class NullEntityResolver implements EntityResolver {

  public NullEntityResolver() {
  }

  public InputSource resolveEntity(String publicId, String systemId) {
    // Each call builds a fresh reader, because a StringReader is used up once the parser reads it.
    InputSource source = new InputSource(new StringReader(""));
    return source;
  }

  NullEntityResolver(PrivateCtorTag tag) {
    this();
  }
}
