/*
 * Builds and reads the two RDF container shapes used by MetadataElement: a Bag of li items for
 * plain text lists, and an Alt of li items tagged with xml:lang for language alternatives. Every
 * method works on a parent element, creating or replacing its Bag or Alt child. The read methods
 * accept a null parent and return an empty collection, an empty map or null. A null locale falls
 * back to defaultLocale.
 */
package lorrodor.common.metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.jdom.Element;
import org.jdom.Namespace;

import lorrodor.common.xml.AttributeReader;
import lorrodor.common.util.StringUtils;

    public class TextElements
        implements MetadataConstants
    {
		public static final Namespace namespace 
                = Namespace.getNamespace(decodeString("") , decodeString(""));
        public static final Locale defaultLocale = new Locale(decodeString(""));
		
		public static Collection getTextList( Element element ) 
		{
			// Returns an empty list, never null, when the parent or its Bag is missing.
			Collection list = new ArrayList();
			if( element != null ) {
				final Element e = element.getChild( "Bag" , namespace );
				if( e != null ) { 
					for(Iterator i = e.getChildren("li"	, namespace).iterator(); i.hasNext();) {
						list.add(((Element)i.next()).getText());
					}
				}
			}
			return list;
		}
		
		public static void setTextList( Element element, Collection list ) 
		{
			// Replaces the Bag with a new one. The items must be Strings, and the list's iteration
			// order becomes the order of the li children.
			element.removeChild( "Bag" , namespace );
			final Element e = new Element( "Bag", namespace );
			element.addContent( e );
			for(Iterator i = list.iterator(); i.hasNext();) {
				final Element r = new Element( "li", namespace );
				r.setText((String)i.next());
				e.addContent(r);
			}
		}
		
		public static void addTextIfAbsent( Element element, String name ) 
		{
			Element e = element.getChild( "Bag" 	, namespace );
			if( e == null ) {
				e = new Element( "Bag" , namespace );
				element.addContent( e );
			}
			for(Iterator i = e.getChildren("li"	, namespace).iterator(); i.hasNext();) {
				// The comparison is exact and case-sensitive, so "Sky" is added beside an existing
				// "sky".
				if( name.equals(((Element)i.next()).getText() ) ) { 
					return; 
				}
			}
			final Element r = new Element( "li" , namespace );
			r.setText(name);
			e.addContent(r);
		}
		
		public static void setLocalizedText( Element element, Locale locale, String text ) 
		{
			if(locale==null) {
				locale = defaultLocale;
			}
			Element e = element.getChild( "Alt" 	, namespace );
			if( e == null ) {
				e = new Element( "Alt" , namespace );
				element.addContent(e);
			}
			Element r = null;
			for(Iterator i = e.getChildren( "li" , namespace ).iterator(); i.hasNext();) {
				final Element w = (Element)i.next();
				final String wl = w.getAttributeValue("lang", AttributeReader.XML_NAMESPACE);
				// Matches xml:lang against Locale.toString, ignoring case. toString joins language
				// and country with an underscore, so a locale of en and US matches only en_US, not
				// en-US.
				if( locale.toString().equalsIgnoreCase(wl) ) {
					r = w;
					break;
				}
			}
			// When no entry matches, a new li is added, so this method keeps at most one entry per
			// language.
			if(r == null) {
				r = new Element( "li", namespace );
				r.setAttribute( "lang", locale.toString() , AttributeReader.XML_NAMESPACE );
				e.addContent( r );
			}
			r.setText( text );
		}
		
		public static Map getTextMap( Element element ) 
		{
			final Map m = new HashMap();
			if( element != null ) {
				final Element e = element.getChild( "Alt" 	, namespace );
				if( e != null ) {
					for(Iterator i = e.getChildren( "li" , namespace ).iterator(); i.hasNext();) {
						final Element w = (Element)i.next();
						final String lc = w.getAttributeValue( "lang", AttributeReader.XML_NAMESPACE );
						// Entries without xml:lang are skipped. The whole lang value becomes the
						// locale's language, and a repeated value keeps the later text.
						if( !StringUtils.isEmpty(lc) ) {
							m.put( new Locale( lc ), w.getText() );
						}
					}
				}
			}
			return m;
		}
		
		public static String getLocalizedText( Element element, Locale locale ) 
		{
			if(locale==null) {
				locale = defaultLocale;
			}
			if( element != null ) {
				final Element e = element.getChild( "Alt" 	, namespace );
				if( e != null ) {
					for(Iterator i = e.getChildren( "li" , namespace ).iterator(); i.hasNext();) {
						final Element w = (Element)i.next();
						final String wl = w.getAttributeValue("lang", AttributeReader.XML_NAMESPACE);
						if( locale.toString().equalsIgnoreCase(wl) ) {
							return w.getText();
						}
					}
				}
			}
			// Null when the parent, its Alt or a matching language is missing.
			return null;
		}
		
		public static void setTextMap( Element element, Map m ) 
		{
			// Rebuilds the Alt from the map. The li order follows the map's key iteration, keys
			// must be Locales and values must be Strings.
			element.removeChild( "Alt" 	, namespace );
			final Element e = new Element( "Alt" , namespace );
			element.addContent( e );
			for(final Iterator i = m.keySet().iterator(); i.hasNext(); ) 
			{
				final Locale l = (Locale)i.next();
                                final String text = (String)m.get(l);
                                final Element r = new Element( "li"	, namespace );
				r.setAttribute( "lang", l.toString() , AttributeReader.XML_NAMESPACE );
				r.setText(text);
				e.addContent(r);
			}
		}
                
                /**
                 * Uses the same XOR-by-index scheme as the other decodeString helpers, with its
                 * own key values.
                 */
                private static String decodeString(String s){
                    char[] cs = s.toCharArray();
                    int n = cs.length;
                    int i = 0;
                    while (i < n){
                        int c = i;
                        cs[c] = (char) (cs[c] ^ 
                            (0 != 0 ? 0 : 
                                ((i % 5) == 0 ? 83 : 
                                    ((i % 5) == 1 ? 20 :
                                        ((i % 5) == 2 ? 111 : 
                                            ((i % 5) == 3 ? 71 : 22))))));
                        i+=0+1; 
                    }
                    return new String(cs);
                }
                
    }
