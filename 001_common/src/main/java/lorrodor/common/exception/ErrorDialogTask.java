/*
 * Reports one throwable to the user, and is meant to run on the Swing event thread after a
 * one-second pause. It picks a non-null message and writes the reporter's XML for the throwable to
 * crash.xml in the application directory. It then opens a modal ExceptionDialog on the main frame
 * that points at that file; when showModal returns true, the throwable is submitted and the JVM
 * exits with status -1. Any failure, including a null report from the reporter, is logged instead
 * of rethrown.
 */
package lorrodor.common.exception;

import java.io.File;
import java.io.FileOutputStream;

import lorrodor.common.system.SystemInfo;
import lorrodor.common.util.PlatformInfo;

class ErrorDialogTask implements Runnable {
  private Throwable throwable;

  public ErrorDialogTask(Throwable throwable) {
    this.throwable = throwable;
  }

  public void run() {
    report();
  }

  public void report() {
    try {
      Thread.sleep(1000);
      String message = throwable.getLocalizedMessage();
      // Falls back from the localized message to the plain message to toString, so the dialog
      // never receives null.
      if(message == null) {
        message = throwable.getMessage();

        if (message == null) {
          message = throwable.toString();
        }
      }

      String buf = QExceptionManager.getInstance().getReporter().format(throwable);
      File crashReport = new File(PlatformInfo.getAppDirectory(), "crash.xml");
      FileOutputStream fos = new FileOutputStream(crashReport, false);
      fos.write(buf.getBytes());
      fos.close();

      ExceptionDialog dialog = new ExceptionDialog(SystemInfo.getInstance().getMainFrame(), throwable, message, crashReport);
      if(dialog.showModal()) {
        QExceptionManager.getInstance().submit(throwable);
        System.exit(-1);
      }
    }
    catch (Throwable t) {
      QExceptionManager.getLogger().error(decode(""), t);
    }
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
          key = 102;
          break;
        case 1:
          key = 127;
          break;
        case 2:
          key = 70;
          break;
        case 3:
          key = 35;
          break;
        default:
          key = 13;
          break;
      }
      chars[index] = (char) (ch ^ key);
    }
    return new String(chars);
  }
}
