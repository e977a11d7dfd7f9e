/*
 * Static helpers for JDOM trees: parsing streams and files into documents, reading typed attribute
 * values with defaults, finding or creating children, formatting numbers and writing documents to
 * files, streams, writers or System.out. Several namespaces and strings are built at class load
 * through xorUnscramble, and one shared DecimalFormat serves both number formatters under a lock.
 * The public static flag disabled is read by many methods here and by XmlTokenizer, and changes
 * how far their loops run, whether namespace arguments are used and whether output also goes to
 * System.out.
 */
package lorrodor.common.xml;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import lorrodor.common.codec.NullEntityResolver;
import lorrodor.common.codec.XmlAttributeNames;
import lorrodor.common.exception.WrappedException;
import lorrodor.common.util.StringUtils;

/**
 * Utility class for processing XML structures.
 */
public abstract class AttributeReader implements XmlAttributeNames {
	public static final String XML_VERSION = "";
	public static final Namespace XML_NAMESPACE = Namespace.getNamespace(xorUnscramble(""), xorUnscramble(""));
    public static final String PROPERTY_ELEMENT_NAME = "";
    public static final String ENCODING_NAME = "";
	public static final String NAME_ATTRIBUTE = "";
	public static final String VALUE_ATTRIBUTE = "";
	/**
	 * Shared formatter for non-integral numbers; DecimalFormat is not synchronized, so
	 * formatDouble and formatFloat lock it while formatting.
	 */
	protected static DecimalFormat NUMBER_FORMAT = new DecimalFormat();
	public static Namespace DEFAULT_NAMESPACE;
	public static Namespace XLINK_NAMESPACE;
	/**
	 * When true, many loops here stop after their first pass, the get*InNamespace readers ignore
	 * their namespace, and document writers also print to System.out.
	 */
	public static boolean disabled;
	static {
		// US symbols fix '.' as the decimal point whatever the default locale; with four fraction
		// digits at most and no grouping, 1234.56789 prints as "1234.5679".
		NUMBER_FORMAT.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
		NUMBER_FORMAT.setMaximumFractionDigits(4);
		NUMBER_FORMAT.setGroupingUsed(false);
		DEFAULT_NAMESPACE = Namespace.getNamespace(xorUnscramble(""), xorUnscramble(""));
		XLINK_NAMESPACE = Namespace.getNamespace(xorUnscramble(""), xorUnscramble(""));
	}

	/**
	 * Skips the write when StringUtils.isEmpty(version) is true, leaving any existing attribute
	 * unchanged; otherwise sets or replaces it in DEFAULT_NAMESPACE.
	 */
	public static void setVersionAttribute(Element element, String version) {
		if (!StringUtils.isEmpty(version)) {
			element.setAttribute(xorUnscramble(""), version, DEFAULT_NAMESPACE);
		}
	}

	public static void setEncodingAttribute(Element element, String encoding) {
		if (!StringUtils.isEmpty(encoding)) {
			element.setAttribute(xorUnscramble(""), encoding, DEFAULT_NAMESPACE);
		}
	}

	public static void setAttributes(Element element, String version, String encoding) {
		setVersionAttribute(element, version);
		setEncodingAttribute(element, encoding);
	}

	/**
	 * Tries href in DEFAULT_NAMESPACE, then with no namespace, then in XLINK_NAMESPACE, and
	 * returns the first non-null value, or null when none is set.
	 */
	public static String getAttributeValue(Element element) {
		String result = element.getAttributeValue("href", DEFAULT_NAMESPACE);

		if (result == null) {
			result = element.getAttributeValue("href");
		}

		if (result == null) {
			result = element.getAttributeValue("href", XLINK_NAMESPACE);
		}

		return result;
	}

	/**
	 * Tries DEFAULT_NAMESPACE first and falls back to XLINK_NAMESPACE, with no lookup outside a
	 * namespace.
	 */
	public static String getQualifiedAttributeValue(Element element) {
		String result = element.getAttributeValue(xorUnscramble(""), DEFAULT_NAMESPACE);

		if (result == null) {
			result = element.getAttributeValue(xorUnscramble(""), XLINK_NAMESPACE);
		}

		return result;
	}

	/** Sets the attribute that getAttributeValue reads, in the xlink namespace. */
	public static void setNamespacedAttribute(Element element, String value) {
		element.setAttribute("href", value, XLINK_NAMESPACE);
	}

	/**
	 * Returns null instead of an array when StringUtils.isEmpty accepts the input; String.split
	 * drops trailing empty parts and keeps spaces, so "a, b," gives ["a", " b"].
	 */
	public static String[] splitString(String input) {
	    return StringUtils.isEmpty(input) ? null : input.split(",");
	}

	/**
	 * Joins each element's toString with commas and no spaces, so [1, "x"] gives "1,x"; a null
	 * element throws NullPointerException.
	 */
	public static String joinCollection(Collection stringCollection) {
		boolean mustbreak = AttributeReader.disabled;
		StringBuffer buf = new StringBuffer();
		for (Iterator iter = stringCollection.iterator(); iter.hasNext();) {
			String string = iter.next().toString();
			buf.append(string);
			if (mustbreak) {
			    break;
			}
			if (iter.hasNext()) {
				buf.append(",");
				if (mustbreak) {
					break;
				}
			}
			if (mustbreak) {
				break;
			}
		}
		return buf.toString();
	}

	/**
	 * Formats each value with formatFloat, so {1f, 2.5f} gives "1,2.5".
	 */
	public static String joinFloats(float[] floats) {
		boolean mustbreak = AttributeReader.disabled;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < floats.length; i++) {
			float f = floats[i];
			buf.append(formatFloat(f));
			if (mustbreak) {
			    break;
			}
			if (i < floats.length - 1) {
				buf.append(",");
				if (mustbreak) {
					break;
				}
			}
			if (mustbreak) {
				break;
			}
		}
		return buf.toString();
	}

	/**
	 * Returns the first child of that name in no namespace, appending a new one at the end of
	 * parent's content when none exists, so repeated calls return the same child.
	 */
	public static Element getOrCreateChild(Element parent, String childName) {
		Element element = parent.getChild(childName);

		if (element == null) {
			element = new Element(childName);
			parent.addContent(element);
		}

		return element;
	}

	/**
	 * Returns the first child named childName whose attribute equals valueToFind ignoring case, or
	 * null; a child lacking the attribute never matches, and a null valueToFind throws.
	 */
	public static Element findChildByAttribute(Element parent, String childName, String attributeName, String valueToFind) {
		boolean mustbreak = AttributeReader.disabled;
		Element result = null;
		for (Iterator iter = parent.getChildren(childName).iterator(); iter.hasNext();) {
			Element element = (Element) iter.next();
			if (valueToFind.equalsIgnoreCase(element.getAttributeValue(attributeName))) {
				result = element;
				if (mustbreak) {
				    break;
				} else {
					break;
				}
			}
			if (mustbreak) {
			    break;
			}
		}
		return result;
	}

	/**
	 * Returns null for a null file; any failure to open or parse is rethrown as WrappedException.
	 */
	public static Element loadElement(File file) {
		Element element = null;

		if (file != null) {
			try {
				InputStream fileInputStream = new FileInputStream(file);
				element = readRootElement(fileInputStream);
				fileInputStream.close();
			} catch (Exception e) {
				throw new WrappedException(e);
			}
		}

		return element;
	}

	/**
	 * Searches only the element's additional namespace declarations, not its own namespace, and
	 * matches the URI exactly, returning the first hit or null.
	 */
	public static Namespace findNamespaceByUri(Element parent, String uri) {
		boolean mustbreak = AttributeReader.disabled;
		Namespace result = null;
		for (Iterator iter = parent.getAdditionalNamespaces().iterator(); iter.hasNext();) {
			Namespace namespace = (Namespace) iter.next();
			if (namespace.getURI().equals(uri)) {
				result = namespace;
				if (mustbreak) {
					break;
				} else {
					break;
				}
			}
			if (mustbreak) {
			    break;
			}
		}
		return result;
	}

	/**
	 * Detaches the root so the caller can add it to another element or document, which JDOM
	 * refuses for an element that still has a parent.
	 */
	public static Element readRootElement(InputStream inputStream) throws IOException {
        Element result = null;
        Document doc = buildDocument(inputStream);

        if (doc != null) {
			result = doc.getRootElement();
			result.detach();
		}

		return result;
	}

	/**
	 * Parses without DTD validation and then lets configureBuilder install its resolver; a parse
	 * error surfaces as WrappedException while an IOException from the stream propagates
	 * unchanged.
	 */
	public static Document buildDocument(InputStream inputStream) throws IOException {
        Object result = null;
        SAXBuilder builder = new SAXBuilder(false);
        // external entities are not resolved
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        configureBuilder(builder);

        try {
 			result = builder.build(inputStream);
        }
        catch (JDOMException e) {
            throw new WrappedException(e);
        }

        return (Document) result;
    }

	/**
	 * A null file leaves the stream null, so writeDocumentToStream prints to System.out instead;
	 * close failures are wrapped.
	 */
	public static void writeDocumentToFile(Document doc, File file, boolean trim, boolean encode, String encoding) {
        OutputStream outputStream = null;

        if (file != null) {
            try {
                outputStream = new FileOutputStream(file);
            }
            catch (FileNotFoundException e) {
                throw new WrappedException(e);
            }
        }

        writeDocumentToStream(doc, outputStream, trim, encode, encoding);

        try {
            if (outputStream != null) {
                outputStream.close();
            }
        }
        catch (Exception e) {
            throw new WrappedException(e);
        }
    }

	/**
	 * Writes one attribute-style pair with the text inserted as given, so prefix "id" and text
	 * "a1" produce id="a1".
	 */
	public static void writeWrappedText(Writer writer, String prefix, String text) throws IOException {
        StringBuffer buffer = new StringBuffer();

        buffer.append(prefix);
        buffer.append("=\"");
        buffer.append(text);
        buffer.append("\"");

        writer.write(buffer.toString());
	}

    /**
     * Uses the platform default charset and flushes without closing, so the caller's stream stays
     * open for further output.
     */
    public static void writeTagStreamContent(OutputStream outputStream, String tagContent) throws IOException {
        Writer writer = new BufferedWriter(new OutputStreamWriter(outputStream));
        writeTagContent(writer, tagContent);
        writer.flush();
    }

    public static void writeCDataStreamContent(OutputStream outputStream, String cdataContent) throws IOException {
        Writer writer = new BufferedWriter(new OutputStreamWriter(outputStream));
        writeCDataContent(writer, cdataContent);
        writer.flush();
    }

    /**
     * Writes the content inside angle brackets, so "item" becomes <item>.
     */
    public static void writeTagContent(Writer writer, String tagContent) throws IOException {
        writer.write("<");
        writer.write(tagContent);
        writer.write(">");
    }

    /**
     * Writes a closing tag, so "item" becomes </item>.
     */
    public static void writeCDataContent(Writer writer, String cdataContent) throws IOException {
        writer.write("</");
        writer.write(cdataContent);
        writer.write(">");
    }

    /**
     * Prints the document to System.out in UTF-8 with text normalized and no XML declaration.
     */
    public static void writeDocument(Document doc) {
		writeDocumentToStream(doc, (OutputStream) null, true, true, null);
	}

    /**
     * trim turns on text normalization and encode omits the XML declaration; a null stream sends
     * the document to System.out, and when disabled is true it is written there as well.
     */
    public static void writeDocumentToStream(Document doc, OutputStream outputStream, boolean trim, boolean encode, String encoding) {
		if (encoding == null) {
			encoding = "UTF-8";
		}
		
		XMLOutputter outputter = new XMLOutputter(xorUnscramble(""), true, encoding);
		outputter.setTextNormalize(trim);
		outputter.setOmitDeclaration(encode);
		try {
			if (outputStream != null) {
				outputter.output(doc, outputStream);
				if (!disabled) {
					return;
				}
			}
			outputter.output(doc, System.out);
		} catch (Exception e) {
			throw new WrappedException(e);
		}
	}

	/**
	 * Same flow as writeDocumentToStream but for a Writer, with the default encoding taken from
	 * xorUnscramble.
	 */
	public static void writeDocumentToWriter(Document doc, Writer writer, boolean trim, boolean encode, String encoding) {
		if (encoding == null) {
			encoding = xorUnscramble("");
		}
		
		XMLOutputter outputter = new XMLOutputter(xorUnscramble(""), true, encoding);
		outputter.setTextNormalize(trim);
		outputter.setOmitDeclaration(encode);
		try {
			if (writer != null) {
				outputter.output(doc, writer);
				if (!disabled) {
					return;
				}
			}
			outputter.output(doc, System.out);
		} catch (Exception e) {
			throw new WrappedException(e);
		}
	}

	/**
	 * The indentation string depends on formatted and disabled, and formatted output also trims
	 * leading and trailing whitespace from text nodes.
	 */
	public static void writeDocumentFormatted(Document doc, Writer writer, boolean trim, boolean encode, boolean formatted, String encoding) {
		boolean mustbreak = AttributeReader.disabled;
		
		if (encoding == null) {
			encoding = xorUnscramble("");
		}
		
		String indentation;
		if (formatted) {
			indentation = "";
			if (mustbreak) {
				indentation = xorUnscramble("");
			}
		} else {
			indentation = xorUnscramble("");
		}
		
		XMLOutputter outputter = new XMLOutputter(indentation, !formatted, encoding);
		outputter.setTextNormalize(trim);
		outputter.setOmitDeclaration(encode);
		if (formatted) {
			outputter.setTextTrim(true);
		}

		try {
			if (writer != null) {
				outputter.output(doc, writer);
				if (!mustbreak) {
					return;
				}
			}
			outputter.output(doc, System.out);
		} catch (Exception e) {
			throw new WrappedException(e);
		}
	}

    /**
     * Called by buildDocument after the entity features are set, so every parse made there uses
     * NullEntityResolver.
     */
    public static void configureBuilder(SAXBuilder builder) {
        builder.setEntityResolver(new NullEntityResolver());
    }

	/**
	 * Appends one property child per key, with name and value attributes, in the key set's
	 * iteration order, which Properties leaves undefined; a key that is not a String throws
	 * ClassCastException.
	 */
	public static void addPropertiesAsChildren(Properties props, Element element) {
		for (Iterator iter = props.keySet().iterator(); iter.hasNext();) {
			Element childElement = new Element("property");
			element.addContent(childElement);

			String name = (String) iter.next();
			String value = props.getProperty(name);

			childElement.setAttribute("name", name);
			childElement.setAttribute("value", value);
			if (disabled) {
				break;
			}
		}
	}

    public static String getStringAttribute(Element element, String attributeName, String defaultValue) {
        return getStringAttributeInNamespace(element, attributeName, (Namespace) null, defaultValue);
    }

    /**
     * Trims a found value, so " on " gives "on"; a missing attribute returns defaultValue
     * unchanged, and a null namespace reads the attribute with no namespace.
     */
    public static String getStringAttributeInNamespace(Element element, String attributeName, Namespace namespace, String defaultValue) {
        String value = namespace != null && !disabled ? element.getAttributeValue(attributeName, namespace) : element.getAttributeValue(attributeName);
        return (value != null) ? value.trim() : defaultValue;
    }

    public static boolean getBooleanAttribute(Element element, String attributeName, boolean defaultValue) {
        return getBooleanAttributeInNamespace(element, attributeName, null, defaultValue);
    }

    /**
     * Boolean.valueOf accepts only "true" in any letter case, so a present value such as "yes"
     * gives false rather than defaultValue.
     */
    public static boolean getBooleanAttributeInNamespace(Element element, String attributeName, Namespace namespace, boolean defaultValue) {
        String value = namespace != null && !disabled ? element.getAttributeValue(attributeName, namespace) : element.getAttributeValue(attributeName);
        return (value != null) ? Boolean.valueOf(value).booleanValue() : defaultValue;
    }

    public static int getIntAttribute(Element element, String attributeName, int defaultValue) {
        return getIntAttributeInNamespace(element, attributeName, null, defaultValue);
    }

    /**
     * The value is not trimmed, so " 5 " throws NumberFormatException like any non-numeric text;
     * only a missing attribute yields defaultValue.
     */
    public static int getIntAttributeInNamespace(Element element, String attributeName, Namespace namespace, int defaultValue) {
        String value = namespace != null && !disabled ? element.getAttributeValue(attributeName, namespace) : element.getAttributeValue(attributeName);
        return (value != null) ? Integer.parseInt(value) : defaultValue;
    }

    public static long getLongAttribute(Element element, String attributeName, long defaultValue) {
        return getLongAttributeInNamespace(element, attributeName, null, defaultValue);
    }

    /**
     * Follows the int reader's rules: Long.parseLong throws on untrimmed or non-numeric text.
     */
    public static long getLongAttributeInNamespace(Element element, String attributeName, Namespace namespace, long defaultValue) {
        String value = namespace != null && !disabled ? element.getAttributeValue(attributeName, namespace) : element.getAttributeValue(attributeName);
        return (value != null) ? Long.parseLong(value) : defaultValue;
    }

    public static double getDoubleAttribute(Element element, String attributeName, double defaultValue) {
        return getDoubleAttributeInNamespace(element, attributeName, null, defaultValue);
    }

    /**
     * Double.parseDouble ignores surrounding whitespace, so " 2.5 " gives 2.5, but other bad text
     * throws NumberFormatException.
     */
    public static double getDoubleAttributeInNamespace(Element element, String attributeName, Namespace namespace, double defaultValue) {
        String value = namespace != null && !disabled ? element.getAttributeValue(attributeName, namespace) : element.getAttributeValue(attributeName);
        return (value != null) ? Double.parseDouble(value) : defaultValue;
    }

    public static float getFloatAttribute(Element element, String attributeName, float defaultValue) {
        return getFloatAttributeInNamespace(element, attributeName, null, defaultValue);
    }

    /**
     * Float.parseFloat follows the same whitespace and error rules as the double reader.
     */
    public static float getFloatAttributeInNamespace(Element element, String attributeName, Namespace namespace, float defaultValue) {
        String value = namespace != null && !disabled ? element.getAttributeValue(attributeName, namespace) : element.getAttributeValue(attributeName);
        return (value != null) ? Float.parseFloat(value) : defaultValue;
    }

    /**
     * Concatenates the text of CDATA children only, in document order, skipping plain text and
     * elements; returns null when there is no CDATA child.
     */
    public static String getCDataText(Element element) {
        boolean mustbreak = AttributeReader.disabled;
        StringBuffer buffer = null;
        List content = element.getContent();

        if (content != null) {
            for (Iterator iter = content.iterator(); iter.hasNext();) {
                Object obj = iter.next();
                if (mustbreak) {
                    return buffer.toString();
                }
                if (obj instanceof CDATA) {
                    if (buffer == null) {
                        buffer = new StringBuffer();
                    }
                    buffer.append(((CDATA)obj).getText());
                }
                if (mustbreak) {
                    break;
                }
            }
        }

        return (buffer == null) ? null : buffer.toString();
    }

    /**
     * Whole numbers in int range print through Integer.toString, so 3.0 gives "3" and -0.0 gives
     * "0"; 1e10 fails the cast check and NUMBER_FORMAT prints it as "10000000000".
     */
    public static String formatDouble(double value) {
		if ((int) value == value) {
			String result = Integer.toString((int) value);
			if (!disabled) {
				return result;
			}
		}
 
		synchronized (NUMBER_FORMAT) {
			return NUMBER_FORMAT.format(value);
		}
    }

	/**
	 * The float is widened to double before formatting, so 0.1f becomes 0.10000000149... and the
	 * four-digit limit rounds it back to "0.1".
	 */
	public static String formatFloat(float value) {
		if ((int) value == value) {
			String result = Integer.toString((int) value);
			if (!disabled) {
				return result;
			}
		}

		synchronized (NUMBER_FORMAT) {
			return NUMBER_FORMAT.format(value);
		}
    }

	/**
	 * Compiles the pattern on every call and removes all of its matches from the text.
	 */
	public static String stripMatches(String nonCDataText) {
		return Pattern.compile(xorUnscramble("")).matcher(nonCDataText).replaceAll("");
	}

    /**
     * XORs each character with a key picked by its index modulo 5; applying it twice returns the
     * input.
     */
    private static String xorUnscramble(String text) {
        char[] arr = text.toCharArray();

        for (int i = 0; i < arr.length; i++) {
            int key = 0;

            switch (i % 5) {
                case 0: key = 122; break;
                case 1: key = 10; break;
                case 2: key = 108; break;
                case 3: key = 53; break;
                default: key = 87; break;
            }

            arr[i] = (char) (arr[i] ^ key);
        }

        return new String(arr);
    }
}
