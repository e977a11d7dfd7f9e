/*
 * Checked exception for native screenshot failures that reports itself as soon as it is built: the
 * constructor hands a new Exception, whose message ends with the numeric code, to the shared
 * QExceptionManager.
 */
package renvelia.screenshot;

import lorrodor.common.exception.QExceptionManager;

/**
 * The exception thrown when native API fails.
 */
public class QScreenshotNativeFatal extends Exception {

  /**
   * The three codes run from 0 to 2, matching the constructor's documented argument.
   */
  public static final int ERROR_INIT = 0;
  public static final int ERROR_CAPTURE = 1;
  public static final int ERROR_ENCODE = 2;

  /**
   * @param errorCode
   *            The reason for the exception as one of ERROR_INIT, ERROR_CAPTURE or ERROR_ENCODE.
   */
  public QScreenshotNativeFatal(int errorCode) {
    // The error code is not stored on this exception, so a caller that catches it cannot read the
    // code back.
    super();
    QExceptionManager.getInstance().handle(
        new Exception(new StringBuffer().append(decodeString("")).append(errorCode).toString()));
  }

  /**
   * Uses the same position-based XOR scheme as the other classes, with its own five keys.
   */
  private static String decodeString(String str) {
    char[] toReturn = str.toCharArray();
    int len = toReturn.length;
    for (int i = 0; i < len; i++) {
      int idx = i % 5;
      char d = toReturn[i];
      switch (idx) {
        case 0: {
          d = (char) (d ^ 61);
          break;
        }
        case 1: {
          d = (char) (d ^ 125);
          break;
        }
        case 2: {
          d = (char) (d ^ 101);
          break;
        }
        case 3: {
          d = (char) (d ^ 104);
          break;
        }
        case 4:
        default: {
          d = (char) (d ^ 89);
        }
      }
      toReturn[i] = d;
    }
    return new String(toReturn);
  }
}
