/*
 * Reads and writes MetadataElement objects as xpacket-wrapped XML through DocumentStreams. It also
 * binds a metadata element found after a "metadata" instruction in a parsed tree. main prints the
 * creator tool of the file named by the first argument.
 */
package lorrodor.common.metadata;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.Element;

    public class MetadataReader
        implements MetadataConstants
    {
        protected static MetadataReader instance;
        /**
         * 4096, the same as the minimum padding DocumentStreams applies.
         */
        public static final int BUFFER_SIZE = 0x1000;
		
		public static void main( String[] args ) 
        {
			InputStream in = null;
			String inputPath = args[0];
			MetadataElement md;
			try {
				in = new FileInputStream(inputPath);
				md = MetadataReader.readMetadata(in);	
				System.out.println(md.getCode());
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		public static MetadataElement readMetadata( InputStream in ) 
        throws IOException 
        {
			InputStream ipr = null;
			ipr = in;
			
			DocumentHolder h = DocumentStreams.readDocument( ipr, decodeString("") );
			// Each missing step, whether no packet, no parsed document or no root, returns null
			// instead of throwing.
			if( h == null ) return null;
			Document md = h.getDocument();
			if( md == null ) return null;
			Element root = md.getRootElement();
			if( root == null ) return null;
			MetadataElement em = MetadataElement.fromElement( root );
			return em;
		}
		
		public static void writeMetadata( MetadataElement md, OutputStream out, boolean useMetadata, boolean indent ) 
        throws IOException 
        {
			int dataSize = 0;
			// Without useMetadata the packet is padded with at least BUFFER_SIZE spaces; with it,
			// no padding is written.
			if( !useMetadata ) {
				dataSize = MetadataReader.BUFFER_SIZE;
			}
			Document doc = toDocument(md);
			DocumentHolder h = new DocumentHolder();
			h.setName( "metadata" );
			h.setDocument( doc );
			DocumentStreams.writeDocument( out, h, dataSize, indent);
		}
		

                public static Document toDocument( MetadataElement md ) 
		{
			final Element element = md.getRoot();
			// Detaching lets the root join a new Document. The MetadataElement still references
			// the same element, which now belongs to the returned document.
			element.detach();
			final Document doc = new Document();
			doc.setRootElement( element );
			return doc;
		}

                public static MetadataElement updateFromElement( MetadataElement md, Element element ) 
		{
			Element e = DocumentStreams.findElementAfterInstruction( element, "metadata" );
			// The namespace is compared by reference and the name ignoring case; any other element
			// leaves md unchanged, possibly still null.
			if( e != null && e.getNamespace() == MetadataElement.rootNamespace && e.getName().equalsIgnoreCase( "xmpmeta" ))
			{
				if( md == null ) {
					// createEmpty stamps a date on its skeleton, but bindElement then replaces
					// that tree with a clone of e.
					md = MetadataElement.createEmpty();
				}
				md.bindElement(e);
			}
			return md;
		}
                
                private static String decodeString(String s){
                    char[] cs = s.toCharArray();
                    int n = cs.length;
                    int i = 0;
                    while (i < n){
                        int c = i;
                        cs[c] = (char) (cs[c] ^ 
                            (0 != 0 ? 0 : 
                                ((i % 5) == 0 ? 106 : 
                                    ((i % 5) == 1 ? 4 :
                                        ((i % 5) == 2 ? 63 : 
                                            ((i % 5) == 3 ? 82 : 64))))));
                        i+=0+1; 
                    }
                    return new String(cs);
                }

    }
