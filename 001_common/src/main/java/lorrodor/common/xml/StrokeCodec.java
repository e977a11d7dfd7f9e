/*
 * Maps java.awt strokes and colors to and from SVG-style presentation attributes on JDOM elements.
 * The writers skip any value equal to the static defaults below, and the readers fall back to
 * those same defaults, so a stroke survives a round trip even when attributes are missing.
 * NamedColor.PRIMARY stands for "none" in both directions. The defaults are shared, non-final
 * statics, so changing one affects every reader and writer.
 */
package lorrodor.common.xml;

import java.awt.BasicStroke;
import java.awt.Color;

import org.apache.batik.css.engine.value.FloatValue;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;

import lorrodor.common.codec.MeasureConstants;
import lorrodor.common.util.NamedColor;
import lorrodor.common.util.ValueFormatter;

public class StrokeCodec extends AttributeReader implements MeasureConstants {
	protected static Logger logger = LogManager.getLogger(decodeString(""));
	protected static float defaultStrokeWidth = 1.0F;
	protected static float defaultMiterLimit = 10.0F;
	/**
	 * This value equals BasicStroke.CAP_SQUARE, and the next one equals JOIN_MITER.
	 */
	protected static int defaultEndCap = 2;
	protected static int defaultLineJoin = 0;
	protected static float defaultDashPhase = 0.0F;
	protected static Color defaultFill = Color.WHITE;
	protected static Color defaultColor = Color.BLACK;

	public static String formatNumber(float number) {
		return formatCssValue((short) 5, number);
	}

	public static String formatCssValue(short unitCode, float number) {
		return new FloatValue(unitCode, number).getCssText();
	}

	/**
	 * Writes "#rrggbb" in lowercase hex with each channel padded to two digits and alpha dropped;
	 * for example, Color(10, 200, 255) gives "#0ac8ff". PRIMARY is matched by identity and written
	 * as "none".
	 */
	public static String formatColor(Color color) {
		if (color == NamedColor.PRIMARY) {
			return "none";
		} else {
			StringBuffer sb = new StringBuffer("#");
			if (color.getRed() < 16)
				sb.append('0');
			sb.append(Integer.toString(color.getRed(), 16));
			if (color.getGreen() < 16)
				sb.append('0');
			sb.append(Integer.toString(color.getGreen(), 16));
			if (color.getBlue() < 16)
				sb.append('0');
			sb.append(Integer.toString(color.getBlue(), 16));

			return sb.toString();
		}
	}

	public static Color parseColor(String name) {
		return parseColorOrDefault(name, Color.BLACK);

	}

	/**
	 * A leading '#' is parsed as hex RGB with full alpha, so "#0ac8ff" gives Color(10, 200, 255),
	 * and bad hex throws NumberFormatException. "none" in any case gives PRIMARY. Any other name
	 * returns the default and is only logged.
	 */
	public static Color parseColorOrDefault(String name, Color defaultColor) {
		Color color = defaultColor;
		if (name.indexOf("#") == 0) {
			color = new Color(Integer.parseInt(name.substring(1), 16));
		} else {
			if ("none".equalsIgnoreCase(name)) {
				color = NamedColor.PRIMARY;
			} else {
				if (logger.isInfoEnabled()) {
					logger.info(decodeString("") + name
							+ decodeString(""));
				}
			}
		}

		return color;

	}

	/**
	 * Opacity is written only below 255, so a fully opaque element carries no attribute and
	 * getAlpha reads 255 back.
	 */
	public static void setAlpha(Element e, int alpha) {
		if (alpha < 255)
			e.setAttribute("opacity", ValueFormatter
					.formatAlpha(alpha));
	}

	public static void setColor(Element e, Color color) {
		setColorAttribute(e, color, "fill");
	}

	/**
	 * Black, the stroke default, is not written; getStrokeColor restores it when the attribute is
	 * missing.
	 */
	public static void setColorUnlessDefault(Element e, Color color) {
		if (!color.equals(defaultColor))
			setColorAttribute(e, color, "stroke");
	}

	protected static void setColorAttribute(Element e, Color color,
			String attributeName) {
		if (color != null && color != NamedColor.PRIMARY) {
			e.setAttribute(attributeName, formatColor(color));
		} else {
			e.setAttribute(attributeName, "none");
		}
	}

	public static void setDouble(Element e, double width) {
		e.setAttribute("stroke-width", formatDouble(width));
	}

	/**
	 * A missing or unparseable width gives the default 1.0.
	 */
	public static double getDouble(Element e) {
		double retval = defaultStrokeWidth;

		Attribute attr = e.getAttribute("stroke-width");
		if (attr != null)
			try {
				retval = attr.getDoubleValue();
			} catch (Exception ex) {
				// Ignore format errors;
			}
		return retval;
	}

	public static int getAlpha(Element e) {
		int retval = 255;

		Attribute attr = e.getAttribute("opacity");

		if (attr != null) {
			try {
				// The value is scaled and truncated, so opacity 0.5 gives 127; a missing or
				// unparseable value leaves 255.
				retval = (int) (attr.getFloatValue() * 255);
			} catch (Exception ex) {
				// Ignore format errors;
			}
		}
		return retval;
	}

	public static BasicStroke readStroke(Element e) {
		float[] dasharray = null;
		float width = getFloatAttribute(e, "stroke-width",
				defaultStrokeWidth);

		int endCap = parseCap(e.getAttributeValue("stroke-linecap"));
		int lineJoin = parseJoin(e.getAttributeValue("stroke-linejoin"));
		float miterLimit = getFloatAttribute(e,
				"stroke-miterlimit", defaultMiterLimit);
		float dashOffset = getFloatAttribute(e,
				"stroke-dashoffset", defaultDashPhase);
		String dasharrayString = e.getAttributeValue("stroke-dasharray");
		// Drops the first and last characters, so "[4 2]" becomes "4 2".
		if (dasharrayString != null && dasharrayString.startsWith("[")) {
			dasharrayString = dasharrayString.substring(1, dasharrayString
					.length() - 1);
		}
		String[] tokens = splitString(dasharrayString);
		if (tokens != null && tokens.length > 0) {
			dasharray = new float[tokens.length];
			for (int i = 0; i < tokens.length; i++) {
				// A token that Float.parseFloat cannot read throws NumberFormatException, and the
				// BasicStroke constructor rejects invalid values such as a negative width with
				// IllegalArgumentException.
				dasharray[i] = Float.parseFloat(tokens[i]);
			}
		}
		return new BasicStroke(width, endCap, lineJoin, miterLimit, dasharray,
				dashOffset);

	}

	public static void writeStroke(Element e, BasicStroke stroke) {
		// Floats are compared exactly. Each attribute is written only when it differs from its
		// default, except the dash array, which is written whenever present.
		if (stroke.getLineWidth() != defaultStrokeWidth)
			e.setAttribute("stroke-width", formatFloat(stroke
					.getLineWidth()));

		if (stroke.getEndCap() != defaultEndCap)
			e.setAttribute("stroke-linecap", capToString(stroke
					.getEndCap()));

		if (stroke.getLineJoin() != defaultLineJoin)
			e.setAttribute("stroke-linejoin", joinToString(stroke
					.getLineJoin()));

		if (stroke.getMiterLimit() != defaultMiterLimit)
			e.setAttribute("stroke-miterlimit", formatFloat(stroke
					.getMiterLimit()));

		if (stroke.getDashArray() != null) {
			e.setAttribute("stroke-dasharray", joinFloats(stroke
					.getDashArray()));
		}
		if (stroke.getDashPhase() != defaultDashPhase) {
			e.setAttribute("stroke-dashoffset", formatFloat(stroke
					.getDashPhase()));
		}
	}

	public static String capToString(int endCap) {
		switch (endCap) {
		case BasicStroke.CAP_BUTT:
			return "butt";
		case BasicStroke.CAP_ROUND:
			return "round";
		// CAP_SQUARE and any unknown value both give "square".
		default:
			return "square";

		}
	}

	public static String joinToString(int join) {
		switch (join) {
		// The default label shares the miter branch, so unknown join values are written as
		// "miter".
		default:
		case BasicStroke.JOIN_MITER:
			return "miter";
		case BasicStroke.JOIN_ROUND:
			return "round";
		case BasicStroke.JOIN_BEVEL:
			return "bevel";
		}
	}

	public static int parseCap(String text) {
		if (text != null) {
			if ("butt".equalsIgnoreCase(text)) {
				return BasicStroke.CAP_BUTT;
			} else if ("round".equalsIgnoreCase(text)) {
				return BasicStroke.CAP_ROUND;
			}
		}
		// "square", null and unknown text all fall to defaultEndCap.
		return defaultEndCap;
	}

	public static int parseJoin(String text) {
		if (text != null) {
			if ("bevel".equalsIgnoreCase(text)) {
				return BasicStroke.JOIN_BEVEL;
			} else if ("round".equalsIgnoreCase(text)) {
				return BasicStroke.JOIN_ROUND;
			}
		}
		// "miter", null and unknown text all fall to defaultLineJoin.
		return defaultLineJoin;
	}

	public static Color getStrokeColor(Element e) {
		return getColorAttribute(e, "stroke", defaultColor);
	}

	public static Color getFillColor(Element e) {
		return getColorAttribute(e, "fill", defaultFill);
	}

	protected static Color getColorAttribute(Element e, String attributeName, Color defaultColor) {
		Color strokeColor = defaultColor;
		Attribute strokeAttr = e.getAttribute(attributeName);
		if (strokeAttr != null) {
			// Only the exact lowercase "none" becomes PRIMARY here. Other values go through
			// parseColor, whose fallback is black rather than this method's default, so an unknown
			// fill name reads as black.
			if (!"none".equals(strokeAttr.getValue())) {
				strokeColor = parseColor(strokeAttr.getValue());
			} else {
				strokeColor = NamedColor.PRIMARY;
			}
		}
		return strokeColor;
	}

	public static boolean isAbsentOrMatching(Element e) {
		String strokeValue = e.getAttributeValue("visibility");
		// True when the attribute is absent or is "visible" in any case; "hidden" or any other
		// value gives false.
		return strokeValue == null
				|| "visible".equalsIgnoreCase(strokeValue);
	}

	public static void setFlag(Element e, boolean flag) {
		// A true flag writes nothing and leaves any existing visibility attribute as it is.
		if (!flag)
			e.setAttribute("visibility", "hidden");
	}

	/**
	 * Unboxes and delegates to the primitive overload, so a null argument throws
	 * NullPointerException.
	 */
	public static String formatDouble(Double d) {
		return formatDouble(d.doubleValue());
	}

	public static String formatFloat(Float f) {
		return formatFloat(f.floatValue());
	}

	/**
	 * Returns a copy in which each character is XORed with a mask that repeats every five
	 * positions; because XOR undoes itself, applying it twice gives the input back.
	 */
	private static String decodeString(String text) {
		char[] data = text.toCharArray();
		int length = data.length;
		for (int i = 0; i < length; i++) {
			char c = data[i];

			int mask = 49;
			switch (i % 5) {
			case 0:
				mask = 88;
				break;
			case 1:
				mask = 64;
				break;
			case 2:
				mask = 64;
				break;
			case 3:
				mask = 38;
				break;

			}
			c ^= mask;
			data[i] = c;
		}

		return new String(data);
	}
}
