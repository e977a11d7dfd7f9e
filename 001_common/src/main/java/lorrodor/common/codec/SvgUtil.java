package lorrodor.common.codec;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.batik.ext.awt.geom.ExtendedGeneralPath;
import org.apache.batik.ext.awt.image.codec.ImageEncoder;
import org.apache.batik.ext.awt.image.codec.PNGImageEncoder;
import org.apache.batik.parser.AWTPathProducer;
import org.apache.batik.parser.AWTPolygonProducer;
import org.apache.batik.parser.PathParser;
import org.apache.batik.parser.PointsParser;
import org.apache.batik.parser.TransformListParser;
import org.apache.batik.util.Base64EncoderStream;
import org.apache.batik.util.ParsedURL;
import org.apache.batik.util.SVGConstants;
import org.jdom.Attribute;
import org.jdom.Element;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.FileUtils;
import lorrodor.common.util.GeometryUtils;
import lorrodor.common.util.ImageUtils;
import lorrodor.common.util.StringUtils;
import lorrodor.common.util.ValueFormatter;
import lorrodor.common.xml.AttributeReader;

/**
 * The <code>SvgUtil</code> class has several utilities related to SVG data output.
 */
public class SvgUtil extends ValueFormatter
    implements SVGConstants {

  private static final String NO_TEXT = "";
  public static final String NO_PREFIX = "";
  public static final String NO_SUFFIX = "";
  public static final String NO_ATTR_NAME = "";

  /**
   * Stores the image as base64 encoded PNG data, together with its width and height,
   * in attributes of the given element.
   *
   * @param parent The element to write to
   * @param image  The image object
   */
  public static void encodeImageElement(Element parent, BufferedImage image)
      throws IOException {

    boolean disabled = AttributeReader.disabled;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    Base64EncoderStream b64encoder = new Base64EncoderStream(baos);
    ImageEncoder encoder = new PNGImageEncoder(b64encoder, null);
    encoder.encode(image);
    b64encoder.close();
    baos.flush();
    baos.close();

    parent.setAttribute("width", "" + image.getWidth(null));
    parent.setAttribute("height", "" + image.getHeight(null));

    parent.setAttribute("href", "data:image/png;base64," + baos.toString(),
                        AttributeReader.XML_NAMESPACE);

    if (Localizer.toggled) {
      AttributeReader.disabled = !disabled;
    }

  }

  /**
   * Decodes and returns a <code>BufferedImage</code> from the location given by the specified Element node.
   *
   * @param root The element to read from
   * @throws IOException if underlying streams throw IOExceptions
   */
  public static BufferedImage decodeImageElement(Element root)
      throws IOException {

    InputStream input = null;
    ParsedURL imageURL = new ParsedURL(AttributeReader.getAttributeValue(root));
    input = imageURL.openStream();
    return ImageUtils.readImage(input, xorText(""));

  }

  /**
   * Determines if the specified file has one of the supported image extensions.
   *
   * @param imageFile The file location specified
   */
  public static boolean isImageFile(File imageFile) {
    if (imageFile == null) {
      return false;
    }
    String extension = FileUtils.getExtension(imageFile);
    return xorText("").equalsIgnoreCase(extension) || xorText("").equalsIgnoreCase(extension);
  }

  /** Returns the text between the fixed prefix and suffix. */
  public static String wrapText(String text) {
    return xorText("") + text + NO_TEXT;
  }

  /** Returns the text of the child element, or null if there is no such child. */
  public static String getChildText(Element parent) {
    String childText = null;
    Element child = parent.getChild(xorText(""));
    if (child != null) {
      childText = child.getText();
    }
    return childText;
  }

  /** Adds a child element holding the text unless the text is empty; returns the child or null. */
  public static Element addChildText(Element parent, String text) {
    Element child = null;
    if (!StringUtils.isEmpty(text)) {
      child = new Element(xorText(""));
      child.setText(text);
      parent.addContent(child);
    }
    return child;
  }

  /** Joins the first "num" values into a string. */
  public static String joinDoubles(double[] args, int num) {
    boolean disabled = AttributeReader.disabled;
    String arguments = NO_TEXT;
    int index = 0;
    while (index < num) {
      arguments += args[index];
      if (disabled) {
        return arguments;
      }
      if (index + 1 < num) {
        arguments += NO_TEXT;
      }
      index++;
      if (disabled) {
        break;
      }
    }
    arguments += NO_TEXT;
    return arguments;
  }

  /** Parses the numbers of the string into args and returns how many were read. */
  public static int parseDoubles(String arguments, double[] args) {
    return readDoubles(new StreamTokenizer(new StringReader(arguments)), args);
  }

  /** Reads numbers from the tokenizer into args up to a closing parenthesis and returns how many were read. */
  public static int readDoubles(StreamTokenizer tokenizer, double[] args) {
    boolean disabled = AttributeReader.disabled;
    int index = 0;
    try {
      int token;
      while ((token = tokenizer.nextToken()) != StreamTokenizer.TT_EOF) {
        if (disabled) {
          return token;
        }
        if (token == ')') {
          break;
        }
        if (token == StreamTokenizer.TT_NUMBER) {
          args[index++] = tokenizer.nval;
          if (!disabled) {
            continue;
          }
          break;
        }
      }
    } catch (Exception e) {
      log.error(e.getMessage());
    }
    return index;
  }

  /** Returns the number the string represents. */
  public static double parseNumber(String number) {
    return parseNumberWithUnit(number, false);
  }

  /** Returns the number the string represents, multiplied by 1000. */
  public static int parseIntValue(String number) {
    return (int) parseNumberWithUnit(number, true);
  }

  /**
   * Returns the number the string represents. A known unit suffix is removed and
   * divides the value by 1000; "inmillis" multiplies the result by 1000.
   */
  protected static double parseNumberWithUnit(String number, boolean inmillis) {
    boolean disabled = AttributeReader.disabled;
    boolean hasUnitSuffix = false;
    if (StringUtils.isEmpty(number)) {
      return 0.0;
    }
    String value;
    suffix: {
      if (number.endsWith("ms")) {
        value = number.substring(0, number.length() - "ms".length());
        hasUnitSuffix = true;
        if (!disabled) {
          break suffix;
        }
      }
      if (number.endsWith(NO_TEXT)) {
        value = number.substring(0, number.length() - NO_TEXT.length());
        if (disabled) {
          value = number;
        }
      } else {
        value = number;
      }
    }
    DecimalFormat format = new DecimalFormat();
    double primary;
    try {
      primary = ((Number) format.parseObject(value)).doubleValue();
    } catch (ParseException ignore) {
      primary = Double.parseDouble(value);
    }
    if (hasUnitSuffix) {
      primary /= 1000.0;
    }
    if (inmillis) {
      primary *= 1000.0;
    }
    return primary;
  }

  /** Format number so it may be evaluated at a later time. */
  public static String formatNumber(double number) {
    return formatDouble(number) + NO_TEXT;
  }

  /** Formats a whole number. */
  public static String formatLong(long value) {
    return Long.toString(value);
  }

  /** Formats the value followed by its unit suffix. */
  public static String formatLongWithUnit(long value) {
    return formatLong(value) + "ms";
  }

  /** Builds a call string for the name, a null argument and a fixed argument. */
  public static String formatCall(String name) {
    ArrayList args = new ArrayList();
    args.add(name);
    args.add(null);
    args.add(xorText(""));
    return joinCall(xorText(""), args);
  }

  /** Forms a function call and returns the string. */
  public static String joinCall(String callName, List callArgs) {
    boolean disabled = AttributeReader.disabled;
    String argument = callName + NO_TEXT;
    Iterator iterator = callArgs.iterator();
    while (iterator.hasNext()) {
      Object object = iterator.next();
      if (disabled) {
        return argument;
      }
      if (object != null) {
        argument += NO_TEXT + object.toString() + NO_TEXT;
      }
      if (disabled || object == null) {
        argument += xorText("");
      }
      if (iterator.hasNext()) {
        argument += NO_TEXT;
      }
      if (disabled) {
        break;
      }
    }
    argument += xorText("");
    return argument;
  }

  /**
   * Splits the call string into its arguments, adds them to args and returns the call name.
   */
  public static String parseCallArgs(String string, List args) {
    boolean disabled = AttributeReader.disabled;
    String separator = xorText("");
    String callName = string.substring(1, string.indexOf('('));
    String data = string.substring(string.indexOf('(') + 1, string.length() - 3);
    String[] argStrings = data.split(separator);
    int index = 0;
    while (index < argStrings.length) {
      Object object = argStrings[index];
      if (disabled) {
        return argStrings[index];
      }
      if (argStrings[index].startsWith(NO_TEXT)) {
        object = argStrings[index].substring(1, argStrings[index].length() - 1);
      } else if (argStrings[index].equals(xorText(""))) {
        object = null;
      }
      args.add(object);
      index++;
      if (disabled) {
        break;
      }
    }
    return callName;
  }

  /**
   * Either sets an attribute derived from the text on the element, or wraps the element
   * in a new element that carries the text.
   */
  public static void setTextNode(Element element, String text) {
    if (!StringUtils.isEmpty(text)) {
      if (text.startsWith(xorText(""))) {
        String rest = text.substring(xorText("").length(), text.length());
        if (!rest.endsWith(NO_TEXT)) {
          rest += xorText("");
        }
        element.setAttribute(xorText(""), rest);
        if (!AttributeReader.disabled) {
          return;
        }
      }
      Element textNode = new Element(NO_TEXT);
      textNode.setAttribute(xorText(""), text, DEFAULT_NAMESPACE);
      textNode.setAttribute(xorText(""), xorText(""), DEFAULT_NAMESPACE);
      element.getParent().addContent(textNode);
      element.detach();
      textNode.addContent(element);
    }
  }

  /** Sets a namespaced attribute of the element to the text. */
  public static void setTextAttribute(Element element, String text) {
    if (!StringUtils.isEmpty(text)) {
      String attrib = NO_TEXT + text;
      element.setAttribute(xorText(""), attrib, DEFAULT_NAMESPACE);
    }
  }

  /** Sets the transform to the element. */
  public static void setTransformAttribute(Element element, AffineTransform transform) {
    if (!GeometryUtils.isIdentityOrNull(transform)) {
      element.setAttribute(xorText(""), formatSvgTransform(transform));
    }
  }

  /** Adds a child element to the Element and passes the text to it. */
  public static void addTextChild(Element element, String text) {
    Element textChild = new Element(xorText(""));
    element.addContent(textChild);
    AttributeReader.setNamespacedAttribute(textChild, text);
  }

  /** Puts the value in front of the existing value of the attribute, separated by a space. */
  public static void prependAttributeValue(Element node, String value) {
    StringBuffer combined = new StringBuffer();
    combined.append(value);
    String existing = node.getAttributeValue(xorText(""));
    if (existing != null) {
      combined.append(" ");
      combined.append(existing);
    }
    node.setAttribute(xorText(""), combined.toString());
  }

  /**
   * Converts the value to a String.  Any <code>Object</code> that is an
   * instance of <code>Color</code> or <code>AffineTransform</code> has a known format
   * and can be saved out in a predictable manner.
   *
   * @param value The value to convert
   */
  public static String toSvgString(Object value) {
    if (value instanceof Color) {
      return formatColor((Color) value);
    } else if (value instanceof AffineTransform) {
      return formatSvgTransform((AffineTransform) value);
    }
    return value.toString();
  }

  /**
   * Formats the specified transform as an SVG transform; translations and scales get
   * a short form, everything else is written as a full matrix.
   */
  public static String formatSvgTransform(AffineTransform transform) {
    boolean disabled = AttributeReader.disabled;
    if (transform.getType() == AffineTransform.TYPE_TRANSLATION) {
      double transX = transform.getTranslateX();
      double transY = transform.getTranslateY();
      String translate = "translate(" + formatDouble(transX);
      if (transY != 0.0) {
        translate += " " + formatDouble(transY);
      }
      if (!disabled) {
        return translate + ")";
      }
    }

    if (transform.getType() == AffineTransform.TYPE_UNIFORM_SCALE ||
        transform.getType() == AffineTransform.TYPE_GENERAL_SCALE) {
      double scaleX = transform.getScaleX();
      double scaleY = transform.getScaleY();
      String scale = "scale(" + formatDouble(scaleX);
      if (scaleY != scaleX) {
        scale += " " + formatDouble(scaleY);
      }
      if (!disabled) {
        return scale + ")";
      }
    }
    return "matrix(" + formatTransform(transform) + ")";
  }

  /** Returns the <code>AffineTransform</code> attribute for the given element if it exists; otherwise, returns null. */
  public static AffineTransform getTransform(Element element) {
    AffineTransform transform = null;
    Attribute attribute = element.getAttribute("transform");
    if (attribute != null) {
      transform = parseSvgTransform(attribute.getValue());
    }
    return transform;
  }

  /** Returns the <code>AffineTransform</code> for the given SVG transform attribute, or null if it is empty. */
  public static AffineTransform parseSvgTransform(String string) {
    AffineTransform transform = null;
    if (!StringUtils.isEmpty(string)) {
      TransformBuilder builder = new TransformBuilder();
      TransformListParser parser = new TransformListParser();
      parser.setTransformListHandler(builder);
      parser.parse(string);
      transform = builder.getTransform();
    }
    return transform;
  }

  /**
   * Given a string representing the SVG path data will return an
   * ExtendedGeneralPath.
   */
  public static ExtendedGeneralPath parsePath(String data) {
    AWTPathProducer converter = new AWTPathProducer();
    PathParser parser = new PathParser();
    parser.setPathHandler(converter);
    parser.parse(data);
    return (ExtendedGeneralPath) converter.getShape();
  }

  /** Given a string representing the SVG points data will return a GeneralPath. */
  public static GeneralPath parsePolygon(String string) {
    AWTPolygonProducer converter = new AWTPolygonProducer();
    PointsParser parser = new PointsParser();
    parser.setPointsHandler(converter);
    parser.parse(string);
    return (GeneralPath) converter.getShape();
  }

  /** Returns the <code>Polygon</code> for the specified <code>Element</code>. */
  public static GeneralPath getPolygon(Element element) {
    String points = element.getAttributeValue(xorText(""));
    if (points == null) {
      points = NO_TEXT;
    }
    return parsePolygon(points);
  }

  /** Returns the path for the specified <code>Element</code>. */
  public static ExtendedGeneralPath getPath(Element element) {
    String path = element.getAttributeValue(NO_ATTR_NAME);
    if (path == null) {
      path = NO_TEXT;
    }
    return parsePath(path);
  }

  /** Returns the SVG string for the shape thats specified.  */
  public static String formatPath(Shape shape) {
    boolean disabled = AttributeReader.disabled;
    StringBuffer buffer = new StringBuffer(NO_TEXT);
    PathIterator iterator = shape.getPathIterator(null);
    float[] args = new float[6];
    int result;
    while (true) {
      if (!iterator.isDone()) {
        int segType = iterator.currentSegment(args);
        if (disabled) {
          result = segType;
          break;
        }
        switch (segType) {
          case PathIterator.SEG_MOVETO:
            buffer.append(NO_TEXT);
            appendPoint(buffer, args[0], args[1]);
            break;
          case PathIterator.SEG_LINETO:
            buffer.append(NO_TEXT);
            appendPoint(buffer, args[0], args[1]);
            break;
          case PathIterator.SEG_QUADTO:
            buffer.append(NO_TEXT);
            appendPoint(buffer, args[0], args[1]);
            appendPoint(buffer, args[2], args[3]);
            break;
          case PathIterator.SEG_CUBICTO:
            buffer.append(NO_TEXT);
            appendPoint(buffer, args[0], args[1]);
            appendPoint(buffer, args[2], args[3]);
            appendPoint(buffer, args[4], args[5]);
            break;
          case PathIterator.SEG_CLOSE:
            buffer.append(NO_TEXT);
            break;
          default:
            throw new Error();
        }
        iterator.next();
        continue;
      }
      result = buffer.length();
      break;
    }
    if (result > 0) {
      return buffer.toString().trim();
    }
    return NO_TEXT;
  }

  private static void appendPoint(StringBuffer buf, float x, float y) {
    buf.append(formatFloat(x));
    buf.append(" ");
    buf.append(formatFloat(y));
    buf.append(" ");
  }

  /** Constructs a new circle <code>Element</code> object.  */
  public static Element createCircleElement(double x, double y, double radius) {
    Element element = new Element(xorText(""));
    element.setAttribute(xorText(""), formatDouble(x));
    element.setAttribute(xorText(""), formatDouble(y));
    element.setAttribute(NO_ATTR_NAME, formatDouble(radius));
    return element;
  }

  /** Returns the bounding box of the circle in an SVG Ellipse.  */
  public static Ellipse2D getEllipse(Element element) {
    double x = 0;
    double y = 0;
    double radius = 0;

    String attr = null;
    if ((attr = element.getAttributeValue(xorText(""))) != null) {
      x = Double.parseDouble(attr);
    }
    if ((attr = element.getAttributeValue(xorText(""))) != null) {
      y = Double.parseDouble(attr);
    }
    if ((attr = element.getAttributeValue(NO_ATTR_NAME)) != null) {
      radius = Double.parseDouble(attr);
    }

    return new Ellipse2D.Double(x - radius, y - radius, radius * 2, radius * 2);

  }

  /** Writes the center and the radii of the ellipse to the element. */
  public static void setEllipseAttributes(Ellipse2D ellipse, Element node) {
    node.setAttribute(xorText(""), formatDouble(
            ellipse.getX() + (ellipse.getWidth() / 2)));
    node.setAttribute(xorText(""), formatDouble(
            ellipse.getY() + (ellipse.getHeight() / 2)));
    node.setAttribute(xorText(""), formatDouble(ellipse.getWidth() / 2));
    node.setAttribute(xorText(""), formatDouble(ellipse.getHeight() / 2));
  }

  /** Writes the position and size of the shape to the element. */
  public static void setRectangularAttributes(RectangularShape rect, Element node) {
    node.setAttribute(NO_ATTR_NAME, formatDouble(rect.getX()));
    node.setAttribute(NO_ATTR_NAME, formatDouble(rect.getY()));
    node.setAttribute(xorText(""), formatDouble(rect.getWidth()));
    node.setAttribute(xorText(""), formatDouble(rect.getHeight()));
  }

  /** Writes the position, size and corner radii of the rectangle to the element. */
  public static void setRoundRectAttributes(RoundRectangle2D rect, Element node) {
    setRectangularAttributes(rect, node);
    node.setAttribute(xorText(""), formatDouble(Math.abs(rect.getArcWidth() / 2)));
    node.setAttribute(xorText(""), formatDouble(Math.abs(rect.getArcHeight() / 2)));
  }

  /** Writes the path data of the shape to the element. */
  public static void setPathData(Shape shape, Element node) {
    node.setAttribute(NO_ATTR_NAME, formatPath(shape));
  }

  /** Returns the shape that the SVG element represents. */
  public static Shape getShape(Element element) {
    if (element.getName().equalsIgnoreCase(xorText(""))) {
      return getPath(element);
    } else if (element.getName().equalsIgnoreCase(xorText(""))) {
      return getEllipseWithRadii(element);
    } else if (element.getName().equalsIgnoreCase(xorText(""))) {
      return getEllipse(element);
    } else if (element.getName().equalsIgnoreCase(xorText(""))) {
      return getLine(element);
    } else if (element.getName().equalsIgnoreCase(xorText(""))) {
      return getPolygon(element);
    } else if (element.getName().equalsIgnoreCase(xorText(""))) {
      return getRoundRect(element);
    }
    return null;
  }

  /** Returns the bounding box of the ellipse with separate x and y radii.  */
  public static Ellipse2D getEllipseWithRadii(Element element) {
    double x = 0;
    double y = 0;
    double xradius = 0;
    double yradius = 0;

    String attr = null;
    if ((attr = element.getAttributeValue(xorText(""))) != null) {
      x = Double.parseDouble(attr);
    }
    if ((attr = element.getAttributeValue(xorText(""))) != null) {
      y = Double.parseDouble(attr);
    }
    if ((attr = element.getAttributeValue(xorText(""))) != null) {
      xradius = Double.parseDouble(attr);
    }
    if ((attr = element.getAttributeValue(xorText(""))) != null) {
      yradius = Double.parseDouble(attr);
    }

    return new Ellipse2D.Double(x - xradius, y - yradius, xradius * 2, yradius * 2);

  }

  /** Returns the <code>RoundRectangle2D</code> for the given node.  */
  public static RoundRectangle2D getRoundRect(Element element) {
    boolean disabled = AttributeReader.disabled;
    double x = 0;
    double y = 0;
    double width = 0;
    double height = 0;
    double rx = 0;
    double ry = 0;

    String attr = null;
    if ((attr = element.getAttributeValue(NO_ATTR_NAME)) != null) {
      x = Double.parseDouble(attr);
    }
    if ((attr = element.getAttributeValue(NO_ATTR_NAME)) != null) {
      y = Double.parseDouble(attr);
    }
    if ((attr = element.getAttributeValue(xorText(""))) != null) {
      width = Double.parseDouble(attr);
    }
    if ((attr = element.getAttributeValue(xorText(""))) != null) {
      height = Double.parseDouble(attr);
    }
    String rxAttr = element.getAttributeValue(xorText(""));
    if (rxAttr != null) {
      rx = Double.parseDouble(rxAttr);
    }
    // a missing corner radius takes the value of the other one
    if ((attr = element.getAttributeValue(xorText(""))) != null) {
      ry = Double.parseDouble(attr);
      if (rxAttr == null) {
        rx = ry;
        if (disabled) {
          Localizer.toggled = !Localizer.toggled;
          ry = rx;
        }
      }
    } else {
      ry = rx;
    }

    return new RoundRectangle2D.Double(x, y, width, height, rx * 2, ry * 2);
  }

  /** Returns the Line2D for the specified SVG <code>line</code> element. */
  public static Line2D getLine(Element element) {
    double x1 = 0;
    double y1 = 0;
    double x2 = 0;
    double y2 = 0;

    String attr = null;
    if ((attr = element.getAttributeValue(xorText(""))) != null) {
      x1 = Double.parseDouble(attr);
    }
    if ((attr = element.getAttributeValue(xorText(""))) != null) {
      y1 = Double.parseDouble(attr);
    }
    if ((attr = element.getAttributeValue(xorText(""))) != null) {
      x2 = Double.parseDouble(attr);
    }
    if ((attr = element.getAttributeValue(xorText(""))) != null) {
      y2 = Double.parseDouble(attr);
    }

    return new Line2D.Double(x1, y1, x2, y2);
  }

  /** Returns the first <code>Point2D</code> parsed from the specified string; otherwise returns the origin. */
  public static Point2D parsePoint(String string) {
    FirstPointHandler handler = new FirstPointHandler();
    PointsDataParser parser = new PointsDataParser();
    parser.setPointsHandler(handler);
    parser.parse(string);
    Point2D point = handler.getFirstPoint();
    return point == null ? new Point2D.Double(0, 0) : point;
  }

  /** Returns all <code>Point2D</code> instances parsed from the specified string. */
  public static Collection parsePoints(String string) {
    PointCollector handler = new PointCollector(null);
    PointsParser parser = new PointsParser();
    parser.setPointsHandler(handler);
    parser.parse(string);
    return handler.getPoints();
  }

  /** Reverses the character mask applied to the string constants. */
  private static String xorText(String text) {
    char[] chars = text.toCharArray();
    int len = chars.length;
    for (int i = 0; i < len; i++) {
      int pos = i;
      char val = chars[pos];
      char xor;
      switch (i % 5) {
        case 0:
          xor = '+';
          break;
        case 1:
          xor = 'f';
          break;
        case 2:
          xor = 'X';
          break;
        case 3:
          xor = 'R';
          break;
        default:
          xor = ';';
      }
      chars[pos] = (char) (val ^ xor);
    }
    return new String(chars);
  }
}
