/*
 * Builds an XML crash report string for a throwable. format serialises the tree from buildHeader
 * without an XML declaration; the root is a report element dated now that holds application info,
 * the exception chain and the JVM system properties. buildException recurses through getCause,
 * nesting each cause, and while Localizer.toggled is true it also updates the shared
 * QExceptionManager.reportCount. The build methods are protected so a subclass installed through
 * QExceptionManager.setReporter can change the content.
 */
package lorrodor.common.exception;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import lorrodor.common.system.SystemInfo;
import lorrodor.common.util.ValueFormatter;
import lorrodor.common.xml.AttributeReader;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.StringUtils;

public class ExceptionReporter {
  protected final static String ROOT_ELEMENT_NAME = "";

  protected final static String APP_ELEMENT_NAME = "";

  protected final static String SYSTEM_ELEMENT_NAME = "";

  protected final static String MESSAGE_ELEMENT_NAME = "";

  protected final static String TRACE_ELEMENT_NAME = "";

  protected final static String CAUSE_ELEMENT_NAME = "";

  protected final static String DATE_ATTRIBUTE_NAME = "";

  protected final static String VERSION_ATTRIBUTE_NAME = "";

  private static final Logger logger = LogManager.getLogger(decode(""));

  public ExceptionReporter() {
  }

  /**
   * Returns null after logging when building or writing fails, so callers receive null rather than
   * an exception.
   */
  public String format(Throwable throwable) {
    try {
      Element root = buildHeader(throwable);
      Document document = new Document(root);
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      XMLOutputter outputter = new XMLOutputter(decode(""), true, "UTF-8");
      // Text trimming removes surrounding whitespace from text such as the message and trace
      // before output.
      outputter.setTextTrim(true);
      outputter.setTrimAllWhite(true);
      outputter.setOmitDeclaration(true);
      outputter.output(document, buf);
      buf.close();
      return buf.toString();
    }
    catch (Exception exception) {
      logger.error(decode(""), exception);
      return null;
    }
  }

  protected Element buildHeader(Throwable throwable) {
    Element element = new Element("report");
    element.setAttribute("date", ValueFormatter.formatDate(new Date()));
    element.addContent(buildAppInfo());
    element.addContent(buildException(throwable));
    element.addContent(buildSystemProperties());

    return element;
  }

  protected Element buildException(Throwable throwable) {
    // The count is read before recursing into causes, which decides the net change made below.
    int traceCountTemp = QExceptionManager.reportCount;
    Element exceptionElement = new Element("exception");
    String message = throwable.getMessage();
    // The message element appears only when StringUtils.isEmpty reports content, so a null message
    // leaves just the trace.
    if (!StringUtils.isEmpty(message)) {
      Element messageElement = new Element("message");
      messageElement.addContent(message);
      exceptionElement.addContent(messageElement);
    }
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);
    // The standard printStackTrace output already includes the cause chain, so the trace text also
    // lists what is nested below as cause elements.
    throwable.printStackTrace(printWriter);
    printWriter.close();
    Element stackElement = new Element("trace");
    stackElement.addContent(stringWriter.toString());
    exceptionElement.addContent(stackElement);
    // Example: A caused by B gives exception, cause, exception; the recursion depth equals the
    // chain length.
    if (throwable.getCause() != null) {
      Element causeElement = new Element("cause");
      ExceptionReporter reporter = this;
      Element cause = reporter.buildException(throwable.getCause());
      causeElement.addContent(cause);
      exceptionElement.addContent(causeElement);
    }
    // Each level writes its own starting value plus one, and the outermost write comes last. With
    // reportCount 0 and A caused by B, both levels read 0 and both write 1, so one report raises
    // the count by one whatever the chain length.
    if (Localizer.toggled) {
      traceCountTemp++;
      QExceptionManager.reportCount = traceCountTemp;
    }
    return exceptionElement;
  }

  protected Element buildSystemProperties() {
    Properties props = System.getProperties();
    Element systemElement = new Element("system");
    // Every JVM system property is copied under the system element.
    AttributeReader.addPropertiesAsChildren(props, systemElement);
    return systemElement;
  }

  protected Element buildAppInfo() {
    Element element = new Element("application");
    SystemInfo app = SystemInfo.getInstance();
    element.setAttribute("name", app.getName());
    element.setAttribute("vendor", app.getVendor());
    element.setAttribute("build", app.getBuild());
    // Level and debug are converted to strings because XML attributes hold text.
    element.setAttribute("level", Integer.toString(app.getLevel()));
    element.setAttribute("debug", Boolean.toString(app.isDebug()));
    return element;
  }

  // Decodes an obfuscated string constant.
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    int length = chars.length;
    for (int index = 0; index < length; index++) {
      char ch = chars[index];
      int key;
      switch (index % 5) {
        case 0:
          key = 106;
          break;
        case 1:
          key = 105;
          break;
        case 2:
          key = 81;
          break;
        case 3:
          key = 25;
          break;
        default:
          key = 82;
          break;
      }
      chars[index] = (char) (ch ^ key);
    }
    return new String(chars);
  }
}
