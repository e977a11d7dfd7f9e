/*
 * Converts values between Java objects and short text forms. toText chooses a writer from the
 * value's runtime type and returns null for anything it does not handle. parseValue chooses a
 * reader from a requested Class and returns null when no branch fits. isSupportedType tests a type
 * against the same cached classes and primitive types. Compound values are written as
 * parenthesised, comma-separated fields such as "(3,4)", and every parser walks that text one
 * character at a time through readChar. The static Class fields start null and are filled on first
 * use by loadClass, then shared by parseValue and isSupportedType.
 */
package renvelia.xmlbean;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import renvelia.ui.DoubleDimension;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class ValueCodec
{
	private static Logger log = LogManager.getLogger(xorText(""));

	/**
	 * Lazily loaded Class cache: each field stays null until the first parseValue or
	 * isSupportedType call that reaches it, which assigns it inside the comparison expression and
	 * reuses it afterwards.
	 */
	static Class stringClass;
	static Class booleanClass;
	static Class byteClass;
	static Class characterClass;
	static Class doubleClass;
	static Class floatClass;
	static Class integerClass;
	static Class longClass;
	static Class shortClass;
	static Class dateClass;
	static Class colorClass;
	static Class stringBufferClass;
	static Class basicStrokeClass;
	static Class alphaCompositeClass;
	static Class point2DClass;
	static Class size2DClass;
	static Class dimensionClass;

	/**
	 * The first matching instanceof test wins, so the order of the branches decides which writer a
	 * value gets. A null value fails every test, as does any unlisted type, and both fall through
	 * to return null.
	 */
	public static String toText(Object value)
	{
		if (value instanceof String)
			return (String)value;
		else if (value instanceof Boolean)
			return ((Boolean)value).toString();
		else if (value instanceof Byte)
			return ((Byte)value).toString();
		else if (value instanceof Character)
			return ((Character)value).toString();
		else if (value instanceof Double)
			return ((Double)value).toString();
		else if (value instanceof Float)
			return ((Float)value).toString();
		else if (value instanceof Integer)
			return ((Integer)value).toString();
		else if (value instanceof Long)
			return ((Long)value).toString();
		else if (value instanceof Short)
			return ((Short)value).toString();
		else if (value instanceof Date)
			return formatDate((Date)value);
		else if (value instanceof StringBuffer)
			return ((StringBuffer)value).toString();
		else if (value instanceof Point2D)
			return pointToText((Point2D)value);
		else if (value instanceof DoubleDimension)
			return size2DToText((DoubleDimension)value);
		else if (value instanceof Dimension)
			return dimensionToText((Dimension)value);
		else if (value instanceof Color)
			return colorToText((Color)value);
		else if (value instanceof BasicStroke)
			return strokeToText((BasicStroke)value);
		else if (value instanceof AlphaComposite)
			return compositeToText((AlphaComposite)value);

		// Callers must treat null as "no text form"; an empty string would be indistinguishable
		// from a real empty String value.
		return null;
	}

	/**
	 * Uses the default locale's combined short date and time format, so the text depends on the
	 * running machine's locale.
	 */
	public static String formatDate(Date date)
	{
		DateFormat format = DateFormat.getInstance();
		return format.format(date);
	}

	/**
	 * Writes width, end cap, line join, miter limit, the dash array in its own inner parentheses,
	 * and dash phase. A stroke with no dash array still gets an empty "()" group, so the outer
	 * field count stays the same.
	 */
	public static String strokeToText(BasicStroke stroke)
	{
		StringBuffer buffer = new StringBuffer();
		float[] dashArray = stroke.getDashArray();

		buffer.append('(');
		buffer.append(stroke.getLineWidth());
		buffer.append(',');
		buffer.append(stroke.getEndCap());
		buffer.append(',');
		buffer.append(stroke.getLineJoin());
		buffer.append(',');
		buffer.append(stroke.getMiterLimit());
		buffer.append(',');
		buffer.append('(');
		if (dashArray != null)
			for (int i = 0; i < dashArray.length; i++)
			{
				buffer.append(dashArray[i]);
				if (i < dashArray.length)
					buffer.append(',');
			}
		buffer.append(')');
		buffer.append(',');
		buffer.append(stroke.getDashPhase());
		buffer.append(')');

		return buffer.toString();
	}

	/**
	 * The rule is written as its int constant and alpha as a float. A rule of 3 with alpha 0.5
	 * becomes "(3,0.5)", which parseComposite reads back through AlphaComposite.getInstance.
	 */
	public static String compositeToText(AlphaComposite alphaComposite)
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append('(');
		buffer.append(alphaComposite.getRule());
		buffer.append(',');
		buffer.append(alphaComposite.getAlpha());
		buffer.append(')');

		return buffer.toString();
	}

	public static String pointToText(Point2D point)
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append('(');

		// A java.awt.Point holds int coordinates, so its values are cast back to int to avoid a
		// decimal part. Point(3,4) gives "(3,4)", while Point2D.Double(1.5,2) gives "(1.5,2.0)".
		if (point instanceof Point)
		{
			buffer.append((int)point.getX());
		}
		else
		{
			buffer.append(point.getX());
		}
		buffer.append(',');
		if (point instanceof Point)
		{
			buffer.append((int)point.getY());
		}
		else
		{
			buffer.append(point.getY());
		}
		buffer.append(')');

		return buffer.toString();
	}

	/**
	 * Alpha is always included, so an opaque red Color(255,0,0) becomes "(255,0,0,255)";
	 * parseColor needs all four fields.
	 */
	public static String colorToText(Color color)
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append('(');
		buffer.append(color.getRed());
		buffer.append(',');
		buffer.append(color.getGreen());
		buffer.append(',');
		buffer.append(color.getBlue());
		buffer.append(',');
		buffer.append(color.getAlpha());
		buffer.append(')');

		return buffer.toString();
	}

	public static String size2DToText(DoubleDimension dim)
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append('(');
		buffer.append(dim.getWidth());
		buffer.append(',');
		buffer.append(dim.getHeight());
		buffer.append(')');

		return buffer.toString();
	}

	/**
	 * Dimension.getWidth and getHeight return double, so Dimension(10,20) is written as
	 * "(10.0,20.0)"; parseDimension reads through Double for that reason.
	 */
	public static String dimensionToText(Dimension dim)
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append('(');
		buffer.append(dim.getWidth());
		buffer.append(',');
		buffer.append(dim.getHeight());
		buffer.append(')');

		return buffer.toString();
	}



	/**
	 * The primitive and wrapper branches match a type exactly, either the cached class or the
	 * primitive TYPE. The last five branches use isAssignableFrom, so a subclass of the cached
	 * class also matches. Number texts go through the wrapper constructors and throw
	 * NumberFormatException when malformed. For Character only the first char is kept, and empty
	 * text throws StringIndexOutOfBoundsException. The Boolean branch yields true only for "true"
	 * in any letter case and false for every other text.
	 */
	public static Object parseValue(Class type, String text) throws IOException
	{
		if (type == (stringClass == null ? stringClass = loadClass(xorText("")) : stringClass))
			return text;
		else if (type == (booleanClass == null ? booleanClass = loadClass(xorText("")) : booleanClass)
			|| type == Boolean.TYPE)
			return new Boolean(text);
		else if (type == (byteClass == null ? byteClass = loadClass(xorText("")) : byteClass)
			|| type == Byte.TYPE)
			return new Byte(text);
		else if (type == (characterClass == null ? characterClass = loadClass(xorText("")) : characterClass)
			|| type == Character.TYPE)
			return new Character(text.charAt(0));
		else if (type == (doubleClass == null ? doubleClass = loadClass(xorText("")) : doubleClass)
			|| type == Double.TYPE)
			return new Double(text);
		else if (type == (floatClass == null ? floatClass = loadClass(xorText("")) : floatClass)
			|| type == Float.TYPE)
			return new Float(text);
		else if (type == (integerClass == null ? integerClass = loadClass(xorText("")) : integerClass)
			|| type == Integer.TYPE)
			return new Integer(text);
		else if (type == (longClass == null ? longClass = loadClass(xorText("")) : longClass)
			|| type == Long.TYPE)
			return new Long(text);
		else if (type == (shortClass == null ? shortClass = loadClass(xorText("")) : shortClass)
			|| type == Short.TYPE)
			return new Short(text);
		else if (type == (dateClass == null ? dateClass = loadClass(xorText("")) : dateClass))
			return parseDate(text);
		else if (type == (colorClass == null ? colorClass = loadClass(xorText("")) : colorClass))
			return parseColor(text);
		else if (type == (stringBufferClass == null ? stringBufferClass = loadClass(xorText("")) : stringBufferClass))
			return new StringBuffer(text);
		else if ((basicStrokeClass == null ? basicStrokeClass = loadClass(xorText("")) : basicStrokeClass).isAssignableFrom(type))
			return parseStroke(text);
		else if ((alphaCompositeClass == null ? alphaCompositeClass = loadClass(xorText("")) : alphaCompositeClass).isAssignableFrom(type))
			return parseComposite(text);
		else if ((point2DClass == null ? point2DClass = loadClass(xorText("")) : point2DClass).isAssignableFrom(type))
			return parsePoint(text);
		else if ((size2DClass == null ? size2DClass = loadClass(xorText("")) : size2DClass).isAssignableFrom(type))
			return parseSize2D(text);
		else if ((dimensionClass == null ? dimensionClass = loadClass(xorText("")) : dimensionClass).isAssignableFrom(type))
			return parseDimension(text);


		// Reached when no branch matches; callers get null rather than an exception for
		// unsupported types.
		return null;
	}

	/**
	 * Returns a boolean indicating whether the
	 * supplied Class object is supported by the
	 * codec.
	 */
	public static boolean isSupportedType(Class type)
	{
		// Primitive TYPE objects are compared first because they need no class loading; the cached
		// fields after them are filled here if parseValue has not loaded them yet.
		return type == Boolean.TYPE
			|| type == Byte.TYPE
			|| type == Character.TYPE
			|| type == Double.TYPE
			|| type == Float.TYPE
			|| type == Integer.TYPE
			|| type == Long.TYPE
			|| type == Short.TYPE
			|| type == (booleanClass == null ? booleanClass = loadClass(xorText("")) : booleanClass)
			|| type == (byteClass == null ? byteClass = loadClass(xorText("")) : byteClass)
			|| type == (characterClass == null ? characterClass = loadClass(xorText("")) : characterClass)
			|| type == (doubleClass == null ? doubleClass = loadClass(xorText("")) : doubleClass)
			|| type == (floatClass == null ? floatClass = loadClass(xorText("")) : floatClass)
			|| type == (integerClass == null ? integerClass = loadClass(xorText("")) : integerClass)
			|| type == (longClass == null ? longClass = loadClass(xorText("")) : longClass)
			|| type == (shortClass == null ? shortClass = loadClass(xorText("")) : shortClass)
			|| type == (dateClass == null ? dateClass = loadClass(xorText("")) : dateClass)
			|| type == (colorClass == null ? colorClass = loadClass(xorText("")) : colorClass)
			|| type == (stringClass == null ? stringClass = loadClass(xorText("")) : stringClass)
			|| type == (stringBufferClass == null ? stringBufferClass = loadClass(xorText("")) : stringBufferClass)
			|| type == (basicStrokeClass == null ? basicStrokeClass = loadClass(xorText("")) : basicStrokeClass)
			|| type == (alphaCompositeClass == null ? alphaCompositeClass = loadClass(xorText("")) : alphaCompositeClass)
			|| (point2DClass == null ? point2DClass = loadClass(xorText("")) : point2DClass).isAssignableFrom(type)
			|| (size2DClass == null ? size2DClass = loadClass(xorText("")) : size2DClass).isAssignableFrom(type)
			|| (dimensionClass == null ? dimensionClass = loadClass(xorText("")) : dimensionClass).isAssignableFrom(type)

			;
	}

	/**
	 * Expects "(x,y)". Characters up to the first ',' form x and characters up to ')' form y, and
	 * anything after ')' is ignored. Whitespace is kept inside the field text, so " 3" reaches the
	 * number constructor unchanged.
	 */
	static Point2D parsePoint(String text) throws IOException
	{
		boolean isIntegerPoint = false;
		StringReader reader = new StringReader(text);
		StringBuffer xBuffer = new StringBuffer();
		StringBuffer yBuffer = new StringBuffer();

		// Each readChar call throws XmlSyntaxException at end of input, so text missing its
		// closing ')' fails here instead of looping.
		if (readChar(reader) != '(')
			throw new XmlSyntaxException();

		char c = readChar(reader);

		while (c != ',')
		{
			xBuffer.append(c);
			c = readChar(reader);
		}

		c = readChar(reader);

		while (c != ')')
		{
			yBuffer.append(c);
			c = readChar(reader);
		}

		if (xBuffer.toString().indexOf("") == -1
			&& yBuffer.toString().indexOf("") == -1
			)
		{
			isIntegerPoint = true;
		}

		// The integer branch builds a java.awt.Point, and the other branch builds Point2D.Double
		// from the same two field texts parsed as doubles.
		if (isIntegerPoint)
		{
			Integer x = new Integer(xBuffer.toString());
			Integer y = new Integer(yBuffer.toString());
			Point point = new Point(x.intValue(), y.intValue());

			return point;
		}
		else
		{
			Double x = new Double(xBuffer.toString());
			Double y = new Double(yBuffer.toString());
			Point2D point = new Point2D.Double(x.doubleValue(), y.doubleValue());

			return point;
		}
	}

	/**
	 * Same "(w,h)" layout as parsePoint, always parsed as doubles into a DoubleDimension.
	 */
	static DoubleDimension parseSize2D(String text) throws IOException
	{
		StringReader reader = new StringReader(text);
		StringBuffer widthBuffer = new StringBuffer();
		StringBuffer heightBuffer = new StringBuffer();

		if (readChar(reader) != '(')
			throw new XmlSyntaxException();

		char c = readChar(reader);

		while (c != ',')
		{
			widthBuffer.append(c);
			c = readChar(reader);
		}

		c = readChar(reader);

		while (c != ')')
		{
			heightBuffer.append(c);
			c = readChar(reader);
		}

		Double width = new Double(widthBuffer.toString());
		Double height = new Double(heightBuffer.toString());

		return new DoubleDimension(width.doubleValue(), height.doubleValue());
	}

	/**
	 * Fields are parsed as Double and then truncated with intValue, so both "(10.0,20.0)" from
	 * dimensionToText and "(2.9,3)" are accepted, the latter giving width 2 and height 3.
	 */
	static Dimension parseDimension(String text) throws IOException
	{
		StringReader reader = new StringReader(text);
		StringBuffer widthBuffer = new StringBuffer();
		StringBuffer heightBuffer = new StringBuffer();

		if (readChar(reader) != '(')
			throw new XmlSyntaxException();

		char c = readChar(reader);

		while (c != ',')
		{
			widthBuffer.append(c);
			c = readChar(reader);
		}

		c = readChar(reader);

		while (c != ')')
		{
			heightBuffer.append(c);
			c = readChar(reader);
		}

		Double width = new Double(widthBuffer.toString());
		Double height = new Double(heightBuffer.toString());

		return new Dimension(width.intValue(), height.intValue());
	}

	/**
	 * Parses a date in the default date format;
	 * returns null if the text cannot be parsed.
	 */
	static Date parseDate(String text)
	{
		// Uses the default-style, date-only format of the current locale; parse may stop before
		// the end of the text and ignore what follows.
		DateFormat format = DateFormat.getDateInstance();

		try
		{
			return format.parse(text);
		}
		catch (ParseException e)
		{
			// A parse failure is logged and swallowed, so parseValue returns null for a Date it
			// cannot read instead of throwing.
			log.error(xorText(""), e);
		}

		return null;
	}

	/**
	 * Expects exactly four comma-separated integer fields "(r,g,b,a)", the layout colorToText
	 * writes.
	 */
	static Color parseColor(String text) throws IOException
	{
		StringReader reader = new StringReader(text);
		StringBuffer redBuffer = new StringBuffer();
		StringBuffer greenBuffer = new StringBuffer();
		StringBuffer blueBuffer = new StringBuffer();
		StringBuffer alphaBuffer = new StringBuffer();


		if (readChar(reader) != '(')
			throw new XmlSyntaxException();

		char c = readChar(reader);

		while (c != ',')
		{
			redBuffer.append(c);
			c = readChar(reader);
		}

		c = readChar(reader);

		while (c != ',')
		{
			greenBuffer.append(c);
			c = readChar(reader);
		}

		c = readChar(reader);

		while (c != ',')
		{
			blueBuffer.append(c);
			c = readChar(reader);
		}

		c = readChar(reader);

		while (c != ')')
		{
			alphaBuffer.append(c);
			c = readChar(reader);
		}

		Integer red = new Integer(redBuffer.toString());
		Integer green = new Integer(greenBuffer.toString());
		Integer blue = new Integer(blueBuffer.toString());
		Integer alpha = new Integer(alphaBuffer.toString());

		// The four-argument Color constructor rejects any component outside 0 to 255 with
		// IllegalArgumentException, so "(256,0,0,255)" fails here after parsing.
		return new Color(red.intValue(), green.intValue(), blue.intValue(),
			alpha.intValue());
	}

	/**
	 * Reads width, end cap, line join and miter limit as fields ending in ',', then a
	 * parenthesised dash list through parseFloatList, then a ',' and a dash phase ending in ','.
	 * Two further fields, the first ending at ',' and the last at ')', are read and their text
	 * dropped.
	 */
	private static BasicStroke parseStroke(String text)
		throws IOException
	{
		StringReader reader = new StringReader(text);
		StringBuffer buffer = new StringBuffer();
		float width;
		int endCap;
		int lineJoin;
		float miterLimit;
		float[] dashArray;
		float dashPhase;


		if (readChar(reader) != '(')
			throw new XmlSyntaxException();

		char c = readChar(reader);

		while (c != ',')
		{
			buffer.append(c);
			c = readChar(reader);
		}

		Float bufferFloat = new Float(buffer.toString());
		width = bufferFloat.floatValue();
		buffer = new StringBuffer();
		c = readChar(reader);

		while (c != ',')
		{
			buffer.append(c);
			c = readChar(reader);
		}

		Integer bufferInteger = new Integer(buffer.toString());
		endCap = bufferInteger.intValue();
		buffer = new StringBuffer();
		c = readChar(reader);

		while (c != ',')
		{
			buffer.append(c);
			c = readChar(reader);
		}

		bufferInteger = new Integer(buffer.toString());
		lineJoin = bufferInteger.intValue();
		buffer = new StringBuffer();
		c = readChar(reader);

		while (c != ',')
		{
			buffer.append(c);
			c = readChar(reader);
		}

		bufferFloat = new Float(buffer.toString());
		miterLimit = bufferFloat.floatValue();
		buffer = new StringBuffer();

		// parseFloatList consumes the whole "( ... )" group including its closing parenthesis, so
		// the next character must be the ',' that separates it from the dash phase.
		ArrayList list = parseFloatList(reader);

		if (readChar(reader) != ',')
			throw new XmlSyntaxException();

		c = readChar(reader);

		while (c != ',')
		{
			buffer.append(c);
			c = readChar(reader);
		}

		bufferFloat = new Float(buffer.toString());
		dashPhase = bufferFloat.floatValue();
		buffer = new StringBuffer();
		c = readChar(reader);

		while (c != ',')
		{
			buffer.append(c);
			c = readChar(reader);
		}

		buffer = new StringBuffer();
		c = readChar(reader);

		while (c != ')')
		{
			buffer.append(c);
			c = readChar(reader);
		}

		buffer = new StringBuffer();

		// The Float objects collected by parseFloatList are unboxed into the float array that the
		// BasicStroke constructor takes.
		dashArray = new float[list.size()];

		for (int i = 0; i < dashArray.length; i++)
			dashArray[i] = ((Float)list.get(i)).floatValue();

		// An empty dash list selects the constructor without dashes, so the parsed dash phase is
		// not used in that case.
		if (dashArray.length == 0)
			return new BasicStroke(width, endCap, lineJoin, miterLimit);
		else
			return new BasicStroke(width, endCap, lineJoin, miterLimit,
				dashArray, dashPhase);
	}

	/**
	 * Expects "(rule,alpha)" with an int rule and a float alpha; AlphaComposite.getInstance throws
	 * IllegalArgumentException for an unknown rule or an alpha outside 0.0 to 1.0.
	 */
	private static AlphaComposite parseComposite(String text)
		throws IOException
	{
		StringReader reader = new StringReader(text);
		StringBuffer buffer = new StringBuffer();
		int rule;
		float alpha;

		if (readChar(reader) != '(')
			throw new XmlSyntaxException();

		char c = readChar(reader);

		while (c != ',')
		{
			buffer.append(c);
			c = readChar(reader);
		}

		Integer bufferInteger = new Integer(buffer.toString());
		rule = bufferInteger.intValue();
		buffer = new StringBuffer();
		c = readChar(reader);

		while (c != ')')
		{
			buffer.append(c);
			c = readChar(reader);
		}

		Float bufferFloat = new Float(buffer.toString());
		alpha = bufferFloat.floatValue();

		buffer = new StringBuffer();

		return AlphaComposite.getInstance(rule, alpha);
	}

	/**
	 * Reads a parenthesised list of floats from the shared reader and leaves it positioned just
	 * after the closing ')'. "()" yields an empty list, and "(5.0,3.0)" yields [5.0, 3.0].
	 */
	private static ArrayList parseFloatList(Reader reader)
		throws IOException
	{
		ArrayList list = new ArrayList();
		StringBuffer buffer;
		char c = readChar(reader);

		if (c != '(')
			throw new XmlSyntaxException();

		while (c != ')')
		{
			buffer = new StringBuffer();

			c = readChar(reader);

			// A ')' right after '(' or after a ',' ends the list without adding an entry, so "()"
			// gives nothing and a trailing comma as in "(5.0,)" is tolerated.
			if (c == ')')
				break;

			// Each entry ends at ',' or ')'. Ending at ')' also ends the outer loop, because its
			// condition sees the same c.
			while (c != ',' && c != ')')
			{
				buffer.append(c);
				c = readChar(reader);
			}

			list.add(new Float(buffer.toString()));
		}

		return list;
	}

	/**
	 * Reader.read returns -1 at end of input, and casting that to char would give a value that no
	 * loop terminator matches. Throwing here instead makes every character loop stop on truncated
	 * text.
	 */
	private static char readChar(Reader reader) throws IOException
	{
		int c = reader.read();

		if (c == -1)
			throw new XmlSyntaxException();

		return (char)c;
	}

	/**
	 * Accepts letters, '-', '_' and '.'; digits are rejected, so '7' returns false.
	 */
	public static boolean isNameChar(char c)
	{
		return Character.isLetter(c) ? true : (c == '-') ? true : (c =='_') ? true : (c == '.');

	}

	/**
	 * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError with the original as
	 * cause, so it can be called inside the expressions of parseValue and isSupportedType without
	 * a try block.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch(ClassNotFoundException e)
		{
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}

	/**
	 * XORs each character with a key that repeats every five characters, so character i uses key
	 * entry i % 5. Character 7, for example, uses entry 2. Because XOR undoes itself, passing the
	 * result through again restores the input.
	 */
	private static String xorText(String s)
	{
		char[] xorArray = new char[] { 64, 65, 90, 92 ,88 };

		char[] charArray = s.toCharArray();

		for (int i = 0, num = charArray.length; i < num; i++)
		{
			charArray[i] = (char)(charArray[i] ^ xorArray[i % 5]);
		}

		return new String(charArray);
	}
}
