package renvelia.export2;

/**
 * Exceptions thrown while working with projects (Save, Load..)
 * 
 */
public class ProjectException extends Exception {
  /**
   * Create an instance from a message.
   * 
   */
  public ProjectException(String msg) {
    super(msg);
  }

  /**
   * Create an instance from a message and a cause.
   * 
   */
  public ProjectException(String msg, Throwable exc) {
    super(msg, exc);
  }
}
