/*
 * Wraps an XMP-style JDOM tree made of an xmpmeta root, an RDF container and a Description
 * element, and reads and writes metadata on that Description. Dates and the creator tool are
 * attributes in dataNamespace. Subjects, descriptions and titles are child elements whose lists
 * and language alternatives are built by TextElements. fromElement works on a clone of the given
 * element. A null element yields a fresh skeleton stamped with the current date and the system
 * description.
 */
package lorrodor.common.metadata;

import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.jdom.Element;
import org.jdom.Namespace;

import lorrodor.common.system.SystemInfo;
import lorrodor.common.util.ValueFormatter;
import lorrodor.common.util.StringUtils;

    public class MetadataElement
        implements MetadataConstants
    {
		public static final Namespace rootNamespace 
                = Namespace.getNamespace( "" , decodeString("") );
		public static final Namespace dataNamespace 
                = Namespace.getNamespace( decodeString("") , decodeString("") );
		/**
		 * Once bindElement has run, root, container and info refer to one tree, and every read and
		 * write goes through info.
		 */
		protected Element root;
		protected Element container;
		protected Element info;
		
		public static MetadataElement createEmpty() 
		{
			return fromElement(null);
		}
		
		public static MetadataElement fromElement( Element element ) 
		{
			final MetadataElement m = new MetadataElement();
			m.bindElement( element );
			// Only a newly built tree gets the current date and, when SystemInfo has an instance,
			// its description as creator tool; a bound element keeps its own values.
			if(element == null) {
				m.setDate(new Date());
				if(SystemInfo.getInstance() != null) {
					m.setCode( SystemInfo.getInstance().describe() );
				}
			}
			return m;
		}
		
		private MetadataElement() { }
		
		public void bindElement( Element element ) 
		{
			if( element != null ) {
				// Cloning leaves the caller's element untouched. The element needs an RDF child
				// with a Description child; otherwise container.getChild throws a
				// NullPointerException or info stays null.
				root = (Element)element.clone();
				container = root.getChild( "RDF" , TextElements.namespace );
				info = container.getChild( "Description" , TextElements.namespace );
			} else {
				root = new Element( "xmpmeta" , rootNamespace );
				container = new Element( "RDF" , TextElements.namespace );
				root.addContent( container );
				info = new Element( "Description" , TextElements.namespace );
				container.addContent( info );
			}
		}

		
		public Element getRoot() 
		{
			return root;
		}
		
		public Element getInfo() 
		{
			return info;
		}
		
		/**
		 * Readers pass create=false, so looking up a value never adds an empty child; TextElements
		 * handles the null that can result.
		 */
		protected Element getOrCreateChild( String name, boolean create ) 
		{
			Element e = info.getChild( name, dataNamespace );
			if( e == null && create ) {
				e = new Element(name, dataNamespace);
				info.addContent( e );
			}
			return e;
		}
		
		public Collection getTextList() 
		{
			return TextElements.getTextList(getOrCreateChild( "subject" , false ));
		}
		
		public void setTextList( Collection list ) 
		{
			TextElements.setTextList( getOrCreateChild( "subject" , true ), list );
		}
		
		public Date getDate() 
		{
			// Reads CreateDate through ValueFormatter, passing the current time as the default
			// argument.
			return ValueFormatter.getDateAttributeNs( info, "CreateDate" , dataNamespace, new Date() );
		}

		public String getCode() 
		{
			return info.getAttributeValue( "CreatorTool" , dataNamespace );
		}
		
		public Map getTextMap() 
		{
			return TextElements.getTextMap(getOrCreateChild( "description" , false ));
		}
		
		public void setLocalizedText( String text, Locale locale ) 
		{
			TextElements.setLocalizedText(getOrCreateChild( "description" , true ), locale, text);
		}
		
		public String getText( Locale locale ) 
		{
			return TextElements.getLocalizedText(getOrCreateChild( "description" , false ), locale);
		}
		
		public Date getUpdateDate() 
		{
                    return ValueFormatter.getDateAttributeNs( info, "ModifyDate" , dataNamespace, new Date() );
		}
		
		public String getCodeAlt() 
		{
			return info.getAttributeValue( decodeString("") , dataNamespace);
		}
		
		/**
		 * JDOM's setAttribute replaces any existing CreateDate in the same namespace rather than
		 * adding a second one.
		 */
		public void setDate( Date date ) 
		{
			final String dateString = ValueFormatter.formatDate( date );
			info.setAttribute( "CreateDate" , dateString, dataNamespace );
		}
		
		/**
		 * Empty text is ignored, and text already in the subject bag is not added twice.
		 */
		public void addText( String text ) 
		{
			if(!StringUtils.isEmpty(text)) {
				TextElements.addTextIfAbsent( getOrCreateChild( "subject" , true ), text );
			}
		}
		
		/**
		 * Titles use the same language-alternative structure as descriptions, but under the title
		 * child.
		 */
		public void setTextFor( String text, Locale locale ) 
		{
			TextElements.setLocalizedText( getOrCreateChild( "title" , true ), locale, text );
		}
		
		public String getTextFor( Locale locale ) 
		{
                    return TextElements.getLocalizedText(getOrCreateChild( "title" , false ), locale);
		}
		
		public void setUpdateDate( Date date ) 
		{
			final String dateString = ValueFormatter.formatDate( date );
			info.setAttribute( "ModifyDate", dateString, dataNamespace);
		}
		
		public void setCode( String codeString ) 
		{
			info.setAttribute( "CreatorTool" , codeString, dataNamespace );
		}
		
		public void setCodeAlt( String codeString ) 
		{
			info.setAttribute( decodeString("") , codeString, dataNamespace);
		}

                /**
                 * Uses the same XOR-by-index scheme as in DocumentStreams, with its own five key
                 * values.
                 */
                private static String decodeString(String s){
                    char[] cs = s.toCharArray();
                    int n = cs.length;
                    int i = 0;
                    while (i < n){
                        int c = i;
                        cs[c] = (char) (cs[c] ^ 
                            (0 != 0 ? 0 : 
                                ((i % 5) == 0 ? 40 : 
                                    ((i % 5) == 1 ? 61 :
                                        ((i % 5) == 2 ? 121 : 
                                            ((i % 5) == 3 ? 57 : 86))))));
                        i+=0+1; 
                    }
                    return new String(cs);
                }
                
                
    }
