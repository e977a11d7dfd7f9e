/*
 * Carries the state of an ExportTask run to its listeners: one of four state codes, the zero-based
 * page count, the total, the target directory, the current file name and any exception. The source
 * is the task, and getTask casts it back. Tasks reuse one mutable event for each page update, and
 * the copy constructor takes a snapshot of every field. toString uses the state as an index into
 * stateNames.
 */
package renvelia.dialog;

import java.util.EventObject;

public class ProgressEvent extends EventObject {

  /**
   * These codes also serve as indexes into stateNames, so they must stay 0 to 3 and in that order.
   */
  public static final int ERROR = 0;
  public static final int PROGRESS = 1;
  public static final int FINISHED = 2;
  public static final int CANCELLED = 3;
  
  private static final String[] stateNames = new String[] {
    decode(""), decode(""), decode(""), decode("") };
  
  private int state;
  private int count;
  private int total;
  private String directory;
  private String fileName;
  private Exception exception;
  
  public ProgressEvent(ExportTask task, int state) {
    super(task);
    this.state = state;
  }

  /**
   * Copies every field, including the source, while the exception and string objects are shared
   * with the original.
   */
  public ProgressEvent(ProgressEvent event) {
    super(event.source);
    this.state = event.state;
    this.count = event.count;
    this.total = event.total;
    this.directory = event.directory;
    this.fileName = event.fileName;
    this.exception = event.exception;
  }
  
  public int getState() {
    return state;
  }
  
  public void setState(int state) {
    this.state = state;
  }
  
  public final ExportTask getTask() {
    return (ExportTask)getSource();
  }
  
  public int getCount() {
    return count;
  }
  
  /**
   * Tasks store the zero-based loop position here, so the page being reported is count + 1 of
   * total.
   */
  public void setCount(int page) {
    this.count = page;
  }
  
  public int getTotal() {
    return total;
  }
  
  public void setTotal(int total) {
    this.total = total;
  }
  
  public String getDirectory() {
    return directory;
  }
  
  public void setDirectory(String entry) {
    this.directory = entry;
  }
  
  public String getFileName() {
    return fileName;
  }
  
  public void setFileName(String child) {
    this.fileName = child;
  }
  
  public Exception getException() {
    return exception;
  }
  
  public void setException(Exception ex) {
    this.exception = ex;
  }
  
  /**
   * A state outside 0 to 3 makes the stateNames lookup throw ArrayIndexOutOfBoundsException.
   */
  public String toString() {
    return getClass().getName() + decode("") +
      stateNames[state] + decode("") + count + decode("") + total +
      decode("") + directory + decode("") + fileName + 
      decode("") + exception;
  }

  /**
   * Same repeating five-key XOR as the task classes; it fills stateNames and the toString
   * separators.
   */
  private static String decode(String v) {
    final char[] chars = v.toCharArray();
    final int length = chars.length;

    for(int i = 0; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 57; break;
        case 1: key = 102; break;
        case 2: key = 4; break;
        case 3: key = 83; break;
        default: key = 3; break;
      }
      chars[i] ^= key;
    }

    return new String(chars);
  }
}
