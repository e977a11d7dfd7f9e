/*
 * Default uncaught-exception handler that passes any thread's throwable to the QExceptionManager
 * singleton.
 */
package lorrodor.common.exception;

public class QExceptionHandler implements Thread.UncaughtExceptionHandler {
  public QExceptionHandler() {
  }

  public void handle(Throwable throwable) {
    QExceptionManager.getInstance().handle(throwable);
  }

  public void uncaughtException(Thread thread, Throwable throwable) {
    handle(throwable);
  }

}
