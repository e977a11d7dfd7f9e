/*
 * Converts between XML attribute text on JDOM elements and Java values such as dates, colors,
 * alpha levels, affine transforms, rectangles and sizes. Readers take an element, an attribute
 * name and usually a default, which they return when the attribute is absent. Several parsers log
 * failures through the shared logger and return null instead of throwing. Writers format numbers
 * with formatDouble and set them on the element.
 */
package lorrodor.common.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

import lorrodor.common.codec.SmilConstants;
import lorrodor.common.xml.StrokeCodec;

public class ValueFormatter extends StrokeCodec implements SmilConstants {
	protected static Logger log = LogManager.getLogger(decodeString2(""));

	public static String formatDate(Date date) {
		return Timestamps.formatTimestamp(date);
	}

	/**
	 * Any failure from Timestamps.parseTimestamp is logged and becomes a null result, so callers
	 * must handle null.
	 */
	public static Date parseDate(String dateString) {
		Date retval = null;
		try {
			retval = Timestamps.parseTimestamp(dateString);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return retval;
	}

	public static Date getDateAttribute(Element e, String name, Date defaultValue) {
		return getDateAttributeNs(e, name, null, defaultValue);
	}

	/**
	 * A null namespace reads the unqualified attribute.
	 */
	public static Date getDateAttributeNs(Element e, String name, Namespace namespace, Date defaultValue) {
		String text = null;
		if (namespace == null) {
			text = e.getAttributeValue(name);
			if (disabled)
				text = e.getAttributeValue(name, namespace);
		} else {
			text = e.getAttributeValue(name, namespace);
		}
		// Only a missing attribute yields defaultValue; present text that fails to parse yields
		// null.
		Date value = (text == null) ? defaultValue : parseDate(text);
		return value;

	}

	/**
	 * Present text always goes through parseColor; only absence falls back to defaultValue.
	 */
	public static Color getColorOrDefault(Element e, String name, Color defaultValue) {
		String text = e.getAttributeValue(name);
		Color value = (text == null) ? defaultValue : parseColor(text);
		return value;
	}

	/**
	 * Maps a 0 to 255 alpha onto a 0 to 1 fraction, e.g. 51 becomes 0.2 before formatting.
	 */
	public static String formatAlpha(int alpha) {

		double value = (double) (alpha) / 255.0;
		return formatDouble(value);
	}

	/**
	 * Inverse of formatAlpha, truncating toward zero: "0.5" gives 127.5, stored as 127.
	 * Non-numeric text throws NumberFormatException.
	 */
	public static int parseAlpha(String text) {
		return (int) (Double.parseDouble(text) * 255);
	}

	/**
	 * The order scaleX, shearY, shearX, scaleY, translateX, translateY matches the AffineTransform
	 * double-array constructor, so parseTransform reads the string back.
	 */
	public static String formatTransform(AffineTransform at) {
		return new StringBuffer().append(formatDouble(at.getScaleX())).append(" ").append(formatDouble(at.getShearY()))
				.append(" ").append(formatDouble(at.getShearX())).append(" ").append(formatDouble(at.getScaleY()))
				.append(" ").append(formatDouble(at.getTranslateX())).append(" ")
				.append(formatDouble(at.getTranslateY())).toString();
	}

	public static AffineTransform parseTransform(String text) {
		AffineTransform at = null;
		int index = 0;
		double[] m = new double[6];

		StreamTokenizer st = new StreamTokenizer(new StringReader(text));
		st.parseNumbers();
		try {
			// Number tokens are kept in order and all others skipped. Fewer than six numbers leave
			// zeros; a seventh overflows the array, is caught below, and null is returned.
			while (st.nextToken() != StreamTokenizer.TT_EOF) {
				switch (st.ttype) {
				case StreamTokenizer.TT_NUMBER:
					m[index++] = st.nval;
					break;
				}
				if (disabled)
					break;
			}
			at = new AffineTransform(m);
		} catch (Exception e) {
			log.error(decodeString2("") + text + decodeString2("")
					+ e.getMessage());
		}
		return at;
	}

	/**
	 * Each "<a ...>...</a>" fragment in the text is parsed as its own document, and the root
	 * elements are returned in order.
	 */
	public static List parseElements(String text) {
		boolean done = false;
		List retval = new ArrayList();
		int start = 0;
		int end;
		String startTag = "<a ";
		String endTag = "</a>";

		while (!done) {
			start = text.indexOf(startTag, start);
			if (start != -1) {
				end = text.indexOf(endTag, start);
				// An opening tag without a closing tag ends the scan, dropping that fragment.
				if (end == -1)
					break;
				StringBuffer sb = new StringBuffer(text.substring(start, end + endTag.length()));
				// Index 3 is just after "<a ", so "<a href='u'>t</a>" gains the default namespace
				// declaration before href.
				sb.insert(3, "xmlns=\"" + DEFAULT_NAMESPACE.getURI()
						+ "\" ");
				try {
					SAXBuilder builder = new SAXBuilder();
					Document doc = builder.build(new StringReader(sb.toString()));
					retval.add(doc.getRootElement());
				} catch (Exception e) {
					// A fragment that fails to parse is logged and skipped; scanning resumes from
					// its end tag.
					log.error(e);
				}
				start = end;
			} else {
				done = true;
				if (disabled)
					break;
			}
		}
		return retval;
	}

	/**
	 * A null rectangle leaves the element untouched.
	 */
	public static void writeRectangle(Rectangle r, Element e) {
		if (r != null) {
			StringBuffer buf = new StringBuffer();
			buf.append(formatDouble(r.getX()));
			buf.append("");
			buf.append(formatDouble(r.getY()));
			buf.append("");
			buf.append(formatDouble(r.getWidth()));
			buf.append("");
			buf.append(formatDouble(r.getHeight()));
			e.setAttribute(decodeString2(""), buf.toString());
		}
	}

	/**
	 * Only Rectangle shapes are written; any other shape just logs at info level.
	 */
	public static void writeShape(Shape shape, Element e) {
		if (shape instanceof Rectangle) {
			e.setAttribute(decodeString2(""),
					decodeString2(""));
			writeRectangle((Rectangle) shape, e);
		} else {
			if (log.isInfoEnabled()) {
				log.info(decodeString2(""));
			}
		}
	}

	/** Reads a size written as two numbers, such as "(640,480)", from the attribute. */
	public static Dimension readValue(Element e, String name, Dimension defaultValue) {
		String text = e.getAttributeValue(name);
		if (text == null)
			return defaultValue;
		// Runs other than digits, dots and minus signs become spaces, so "w=12.7 h=-3" yields
		// "12.7 -3", giving 12 and -3 after truncation. Fewer than two numbers throws.
		String[] parts = text.replaceAll("[^0-9.\\-]+", " ").trim().split(" ");
		return new Dimension((int) Double.parseDouble(parts[0]), (int) Double.parseDouble(parts[1]));
	}

	/**
	 * Only a matching type attribute builds a Rectangle from four integers; other types give null,
	 * and a missing type attribute throws NullPointerException.
	 */
	public static Shape readShape(Element e) {
		Shape shape = null;
		String type = e.getAttributeValue(decodeString2(""));
		String coords = e.getAttributeValue(decodeString2(""));
		if (type.equalsIgnoreCase(decodeString2(""))) {
			StringTokenizer tokens = new StringTokenizer(coords, "");
			int x = Integer.parseInt(tokens.nextToken());
			int y = Integer.parseInt(tokens.nextToken());
			int w = Integer.parseInt(tokens.nextToken());
			int h = Integer.parseInt(tokens.nextToken());
			shape = new Rectangle(x, y, w, h);
		}
		return shape;
	}

	/**
	 * Null input gives null.
	 */
	public static String removeMatches(String text) {
		String stripped = null;
		if (text != null) {
			Pattern pattern = Pattern.compile(decodeString2(""));
			Matcher matcher = pattern.matcher(text);
			stripped = matcher.replaceAll("");
		}
		return stripped;
	}

	/**
	 * XORs each character with a mask chosen by position modulo 5: 43, 73, 125, 101, and 31 at
	 * every fifth. Applying it twice returns the input.
	 */
	private static String decodeString2(String text) {
		char[] data = text.toCharArray();
		int length = data.length;
		for (int i = 0; i < length; i++) {
			char c = data[i];
			int mask = 31;
			switch (i % 5) {
			case 0:
				mask = 43;
				break;
			case 1:
				mask = 73;
				break;
			case 2:
				mask = 125;
				break;
			case 3:
				mask = 101;
				break;

			}
			c ^= mask;
			data[i] = c;
		}

		return new String(data);
	}

}
