/*
 * Singleton that owns crash handling. Creating it installs QExceptionHandler as the JVM-wide
 * default uncaught-exception handler and sets up the default ExceptionReporter. handle logs and
 * prints the throwable, then queues an ErrorDialogTask on the Swing event thread. That task may
 * call submit, which formats the report again and sends it, with application details, as a SOAP
 * submitReport call to the help URL.
 */
package lorrodor.common.exception;

import java.net.URL;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;

import lorrodor.common.system.SystemInfo;
import lorrodor.common.soap.CallFactory;

public class QExceptionManager {
  /**
   * Eager initialisation means the default handler is installed on any first use of the class,
   * including a read of reportCount.
   */
  private static final QExceptionManager INSTANCE = new QExceptionManager();
  private static final String CHANNEL_CLASS_PROPERTY = "";
  private static final String REPORT_SERVICE_PROPERTY = "";
  private static final Logger logger = LogManager.getLogger(decode(""));
  private ExceptionReporter reporter;

  // lazily resolved parameter types for the SOAP call
  static Class stringClass;

  static Class integerClass;

  static Class booleanClass;

  /**
   * Starts at 0 and is raised only by ExceptionReporter.buildException while Localizer.toggled is
   * true. ExceptionDialog reads it to choose its text, its toggle and its button handling.
   */
  public static int reportCount = 0;
  
  public static QExceptionManager getInstance() {
    return INSTANCE;
  }

  private QExceptionManager() {
    Thread.setDefaultUncaughtExceptionHandler(new QExceptionHandler());
    reporter = new ExceptionReporter();
  }

  public ExceptionReporter getReporter() {
    return reporter;
  }

  public void setReporter(ExceptionReporter reporter) {
    this.reporter = reporter;
  }

  public void handle(Throwable throwable) {
    logger.error(throwable);
    throwable.printStackTrace();
    // invokeLater lets handle be called from any thread while the dialog is built on the event
    // thread.
    SwingUtilities.invokeLater(new ErrorDialogTask(throwable));
  }

  public void submit(Throwable throwable) {
    try {
      SystemInfo app = SystemInfo.getInstance();
      // The help URL is used as the SOAP endpoint; a malformed value fails here and is only
      // logged.
      String serviceDestination = app.getHelpUrl();
      URL url = new URL(serviceDestination);
      Call call = CallFactory.createCall("urn:error-report");
      // The report is formatted again, so its date is the time of submission, not of crash.xml.
      String buf = getReporter().format(throwable);

      java.util.Vector params = new java.util.Vector();
      // Six parameters in order: vendor, product, build, level, debug, report, with level and
      // debug boxed.
      params.addElement(new Parameter("vendor", stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), app.getVendor(), null));
      params.addElement(new Parameter("product", stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), app.getName(), null));
      params.addElement(new Parameter("build", stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), app.getBuild(), null));
      params.addElement(new Parameter("level", integerClass != null ? integerClass : (integerClass = classForName("java.lang.Integer")), new Integer(app.getLevel()), null));
      params.addElement(new Parameter("debug", booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean")), new Boolean(app.isDebug()), null));
      params.addElement(new Parameter("report", stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), buf, null));

      call.setParams(params);
      call.setMethodName("submitReport");

      Response response = call.invoke(url, "");
      // A SOAP fault becomes an exception so the same catch logs it; submit never throws.
      if (response.generatedFault()) {
        throw new Exception(response.getFault().toString());
      }
    }
    catch (Exception e) {
      logger.error(decode(""), e);
    }
  }

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError with the cause kept; for
   * the java.lang names used here it does not fail.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException cnfe) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
    }
  }

  /**
   * Package-private so ErrorDialogTask logs through the same logger.
   */
  static Logger getLogger() {
    return logger;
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
          key = 22;
          break;
        case 1:
          key = 20;
          break;
        case 2:
          key = 40;
          break;
        case 3:
          key = 80;
          break;
        default:
          key = 119;
          break;
      }
      chars[index] = (char) (ch ^ key);
    }
    return new String(chars);
  }
}
