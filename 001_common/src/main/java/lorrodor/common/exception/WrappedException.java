/*
 * Unchecked wrapper that lets a checked Exception travel where only runtime exceptions fit.
 * Message, localized message, string form and stack trace all delegate to the wrapped exception
 * behind a fixed prefix. No cause is set, so getCause returns null and ExceptionReporter nests
 * nothing for it; the inner exception appears only in the printed trace and through getException.
 */
package lorrodor.common.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

public class WrappedException extends RuntimeException {
  private final Exception exception;

  /**
   * A null argument is accepted but makes getMessage, toString's delegate and the print methods
   * fail with NullPointerException.
   */
  public WrappedException(Exception exception) {
    this.exception = exception;
  }

  public Exception getException() {
    return exception;
  }

  public String getMessage() {
    return exception.getMessage();
  }

  public String getLocalizedMessage() {
    return exception.getLocalizedMessage();
  }

  public String toString() {
    return decode("") + exception;
  }

  public void printStackTrace() {
    printStackTrace(System.err);
  }

  public void printStackTrace(PrintStream stream) {
    // Holding the stream's lock keeps the prefix and the wrapped trace together when other threads
    // print to it.
    synchronized (stream) {
      stream.print(decode(""));
      exception.printStackTrace(stream);
    }
  }

  public void printStackTrace(PrintWriter writer) {
    synchronized (writer) {
      writer.print(decode(""));
      exception.printStackTrace(writer);
    }
  }

  /**
   * No stack is captured for the wrapper itself; the only trace printed is the wrapped
   * exception's.
   */
  public Throwable fillInStackTrace() {
    return this;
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
          key = 86;
          break;
        case 1:
          key = 56;
          break;
        case 2:
          key = 6;
          break;
        case 3:
          key = 50;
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
