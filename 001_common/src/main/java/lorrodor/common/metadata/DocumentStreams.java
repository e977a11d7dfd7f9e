/*
 * Writes and reads XML documents wrapped in a pair of xpacket processing instructions.
 * writeDocument emits, as UTF-8, an opening instruction that carries the holder's name as id, then
 * the formatted document, optional space padding and a closing instruction. readDocument scans raw
 * bytes for those instructions and parses whatever lies between the first two into a
 * DocumentHolder. findElementAfterInstruction finds such a wrapped element inside an already
 * parsed JDOM tree by the instruction's id.
 */
package lorrodor.common.metadata;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.ProcessingInstruction;

import lorrodor.common.xml.AttributeReader;

/**
 * Input/output operations.
 */
    public class DocumentStreams
    implements MetadataConstants
    {

        /**
         * States of the byte scanner in readDocument: outside any tag, or collecting the bytes
         * since the last '<'.
         */
        private static final int STATE_OUTSIDE_TAG = 1;

        private static final int STATE_IN_TAG = 2;

        /**
         * Writes to the stream.
         */
        public static void writeDocument( final OutputStream stream,
                final DocumentHolder docHolder,
                final int dataSize,
                final boolean indent )
            throws IOException
        {
			// The writer is flushed at the end but never closed, so the caller keeps ownership of
			// the stream.
			final Writer writer = new BufferedWriter( new OutputStreamWriter( stream, "UTF-8") );
			final StringBuffer buff = new StringBuffer();
			buff.append( "<?" );
			buff.append( "xpacket" );
			buff.append( ' ' );
			final String p = buff.toString();
			writer.write( p );
			AttributeReader.writeWrappedText(writer, "begin" , "");
			writer.write( ' ' );
			AttributeReader.writeWrappedText(writer, "id" , docHolder.getName() );
			writer.write("?>\n");
			AttributeReader.writeDocumentFormatted( docHolder.getDocument(), writer, true, true, indent, null );
			// Padding is at least 4096 spaces, so a dataSize of 100 still writes 4096. A newline
			// follows spaces 1, 101, 201 and so on.
			if( dataSize > 0 ) {
				int ns = dataSize;
				if(ns < 4096) { 
					ns = 4096;
				}
				for(int i = 0; i < ns; i++) {
					writer.write( ' ' );
					if( ( i % 100 ) == 0 ) {
						writer.write( "\n" );
					}
				}
				writer.write( "\n" );
			}
			// The closing instruction reuses the same prefix, so readDocument recognizes it as the
			// second header.
			writer.write( p );
			if( dataSize > 0 ) {
				AttributeReader.writeWrappedText( writer, "end", "" );
			} else {
				AttributeReader.writeWrappedText( writer, "end", "" );
			}
			writer.write( "?>\n" );
			writer.flush();
        }



        public static Element findElementAfterInstruction( final Element element, final String name )
        {
            Element result = null;
            // When several instructions match, the scan goes on and the element after the last
            // match wins; the result is null when nothing matches or no element follows.
            for ( final Iterator iterator = element.getContent().iterator(); iterator.hasNext(); )
            {
                final Object object = iterator.next();
                if ( object instanceof ProcessingInstruction
                    && name.equals( ( (ProcessingInstruction)object ).getValue("id") ) )
                {
                    // Skips text, comments and any other nodes between the matching instruction
                    // and the next element.
                    while ( iterator.hasNext() )
                    {
                        final Object objectAux = iterator.next();
                        if ( objectAux instanceof Element )
                        {
                            result = (Element)objectAux;
                            break;
                        }
                    }
                }
            }
            return result;
        }



        public static DocumentHolder readDocument( final InputStream stream, final String name )
            throws IOException
        {
            int state = STATE_OUTSIDE_TAG;

            int next = -1;

            ByteArrayOutputStream headerStream = new ByteArrayOutputStream();

            ByteArrayOutputStream contentStream = null;

            DocumentHolder document = null;

            // Each byte is copied before the state update, so once the first header closes, the
            // content collects every byte up to and including the closing header's '>'.
            while ( ( next = stream.read() ) > -1 )
            {
                if ( contentStream != null )
                {
                    contentStream.write( next );
                }

				switch(state) {
					case STATE_OUTSIDE_TAG:
						// 60 and 62 are the ASCII codes of '<' and '>'; each '<' restarts the
						// collection of the header.
						if (next == 60) {
							state = STATE_IN_TAG;
							headerStream.reset();
							headerStream.write(next);
						}
						break;
					case STATE_IN_TAG:
						headerStream.write(next);
						switch (next) {
							case 60:
								state = STATE_IN_TAG;
								headerStream.reset();
								headerStream.write(next);
								break;
							case 62:
								if ( hasHeader( headerStream.toByteArray() ) )
								{
									// the first header starts the content, the next one ends it
									if ( document == null )
									{
										// Content starts with the byte after the first header's
										// '>'; breaking out here keeps that header out of what is
										// parsed.
										document = new DocumentHolder();
										contentStream = new ByteArrayOutputStream();
										break;
									}
									// The content still ends with the closing instruction, which
									// XML allows after the root element; any later matching header
									// would parse the grown content again.
									final Element rootElement = AttributeReader.readRootElement( new ByteArrayInputStream( contentStream.toByteArray() ) );
									document.setDocument( new Document( rootElement ) );
								}
								break;
						}
				}
            }

            // Null if no header was seen, and a holder without a document if only one was seen.
            return document;
        }



        // private

        private static byte[] stripNulls( final byte[] array )
        {
            // Drops every zero byte, so ASCII text encoded as UTF-16 collapses to single bytes
            // before comparison.
            final ByteArrayOutputStream stream = new ByteArrayOutputStream( array.length );

            for ( int i = 0; i < array.length; i++ )
            {
                if ( array[ i ] != 0 )
                {
                    stream.write( array[ i ] );
                }
            }

            return stream.toByteArray();
        }



        /**
         * Determines whether the specified bytes, with nulls removed, start with the expected header.
         *
         * @param headerBytes a byte array that contains the header to study.
         * @return true if the bytes start with the expected header.
         */
		private static
		boolean hasHeader( byte[] headerBytes )
		{
			final String g = "<?xpacket";
			byte[] buf = stripNulls( headerBytes );
			// Only the prefix is compared, so whatever follows "<?xpacket" does not matter; each
			// char is compared with a byte, which holds for ASCII.
			if( buf.length < g.length() ) return false;

			for( int i = 0; i < g.length(); i++ )
			{
				if (g.charAt(i) != buf[i]) return false;
			}
                        return ((1 & 1) != 0);

		}



        public static String detectEncoding( final byte b1, final byte b2, final byte b3 )
        {
            final String result;
            // Chooses the result by the leading bytes. It checks for a quote first, then for the
            // UTF-16 big-endian, UTF-16 little-endian and UTF-8 byte order marks, and otherwise
            // takes a final default branch.
            if ( b1 == '\'' || b1 == '"' )
            {
                result = decodeString("");
            }
            else if ( b1 == (byte)0xfe && b2 == (byte)0xff )
            {
                result = decodeString("");
            }
            else if ( b1 == (byte)0xff && b2 == (byte)0xfe )
            {
                result = decodeString("");
            }
            else if ( b1 == (byte)0xef && b2 == (byte)0xbb && b3 == (byte)0xbf )
            {
                result = decodeString("");
            }
            else
            {
                result = decodeString("");
            }
            return result;
        }



        /**
         * XORs each character with one of five key values, chosen by the index modulo 5; applying
         * it twice returns the input.
         */
        private static String decodeString(String s){
            char[] cs = s.toCharArray();
            int n = cs.length;
            int i = 0;
            while (i < n){
                int c = i;
                cs[c] = (char) (cs[c] ^ 
                    (0 != 0 ? 0 : 
                        ((i % 5) == 0 ? 96 : 
                            ((i % 5) == 1 ? 36 :
                                ((i % 5) == 2 ? 114 : 
                                    ((i % 5) == 3 ? 111 : 84))))));
                i+=0+1; 
            }
            return new String(cs);
        }

    }
