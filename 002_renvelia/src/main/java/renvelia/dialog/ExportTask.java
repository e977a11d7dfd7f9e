package renvelia.dialog;

import java.io.File;
import java.util.Vector;

import javax.swing.SwingUtilities;

import renvelia.export2.Scene;

/**
 * An export of a scene's pages that runs on its own thread. It reports its progress to its
 * listeners as ProgressEvents, on the event thread. When a file it is to write exists already
 * it asks them with a CANCELLED-state event and waits for the answer given through
 * setFileExistsAction.
 */
public abstract class ExportTask implements Runnable {

  /** Answers to an existing file: replace it and all the following ones, replace it, skip it. */
  public static final int REPLACE_ALL = 1;
  public static final int REPLACE = 2;
  public static final int SKIP = 3;

  private static final int NO_ANSWER = 0;

  protected AbstractOptions options;

  private final String name;
  private final Vector listeners = new Vector();
  private volatile boolean cancelled;
  private boolean replaceAll;
  private int answer = NO_ANSWER;

  protected ExportTask(String name, AbstractOptions options) {
    this.name = name;
    this.options = options;
  }

  public void addListener(SelectionListener listener) {
    listeners.add(listener);
  }

  public void removeListener(SelectionListener listener) {
    listeners.remove(listener);
  }

  public void start() {
    new Thread(this, name).start();
  }

  public synchronized void cancel() {
    cancelled = true;
    notifyAll();
  }

  public boolean isCancelled() {
    return cancelled;
  }

  /** Stops the export after an error. */
  protected void abort() {
    cancel();
  }

  /**
   * The pages the options choose, as the export dialogs offer them: the current one (0), the
   * range from min to max (1), or all of them (2).
   */
  protected Vector getPages() {
    Scene scene = options.getSource();
    int first;
    int last;
    if (options.getEnd() == AbstractOptions.TYPE_PARTIAL) {
      first = options.getMin();
      last = options.getMax();
    } else if (options.getEnd() == AbstractOptions.TYPE_NONE) {
      first = 0;
      last = scene.getChildCount() - 1;
    } else {
      first = options.getCount();
      last = first;
    }
    Vector pages = new Vector();
    for (int i = Math.max(first, 0); i <= last && i < scene.getChildCount(); i++) {
      pages.add(scene.getPageAt(i));
    }
    return pages;
  }

  /** A page number for a file name, padded to three digits. */
  protected String formatNumber(int number) {
    String digits = Integer.toString(number);
    while (digits.length() < 3) {
      digits = "0" + digits;
    }
    return digits;
  }

  /**
   * Tells whether the file may be written: it does not exist yet, or the listeners answer
   * that it is to be replaced.
   */
  protected boolean canWrite(String directory, String fileName) {
    if (!new File(directory, fileName).exists() || replaceAll) {
      return true;
    }
    ProgressEvent question = new ProgressEvent(this, ProgressEvent.CANCELLED);
    question.setDirectory(directory);
    question.setFileName(fileName);
    int given;
    synchronized (this) {
      answer = NO_ANSWER;
      fireProgress(question);
      while (answer == NO_ANSWER && !cancelled) {
        try {
          wait();
        } catch (InterruptedException e) {
          cancelled = true;
        }
      }
      given = answer;
    }
    if (given == REPLACE_ALL) {
      replaceAll = true;
    }
    return !cancelled && given != SKIP;
  }

  /** The listeners' answer to an existing file: REPLACE_ALL, REPLACE or SKIP. */
  public synchronized void setFileExistsAction(int action) {
    answer = action;
    notifyAll();
  }

  /** Hands a copy of the event to the listeners on the event thread. */
  protected void fireProgress(ProgressEvent event) {
    SwingUtilities.invokeLater(new UpdateTask(this, new ProgressEvent(event)));
  }

  public void process(ProgressEvent event) {
    Vector copy = new Vector(listeners);
    for (int i = 0; i < copy.size(); i++) {
      ((SelectionListener) copy.elementAt(i)).onChange(event);
    }
  }
}
