package lorrodor.common.exception;

public class QExceptionHandler {
  public QExceptionHandler() {
  }

  public void handle(Throwable throwable) {
    QExceptionManager.getInstance().handle(throwable);
  }

}
