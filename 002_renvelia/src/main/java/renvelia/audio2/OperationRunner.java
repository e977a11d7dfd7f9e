/*
 * Plays a SoundClip on a worker thread through one shared instance. startTask registers the
 * listener, skips empty clips or a busy runner, marks the task pending, stores the clip in the
 * static currentTask and starts the thread. run plays mode 3 or 4 clips only if the sound library
 * loads, marking the runner busy first, and then clears pending. setBusy fires start or stop on
 * the current task. The class also wraps several PreferenceStore settings and holds guard, which
 * code in this package reads to choose between branches.
 */
package renvelia.audio2;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import renvelia.i.audio.AudioPlayer2;
import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.prefs.PreferenceStore;

public class OperationRunner implements Runnable {

  private static final Logger logger = LogManager.getLogger(decodeString(""));
  private final static String defaultTitle = "";
  private final static String defaultSubtitle = "";
  private final static String defaultDescription = "";
  private final static int defaultMode = 3;
  private static OperationRunner instance = null;
  /**
   * Static, so run and setBusy always act on the task most recently handed to startTask.
   */
  private static SoundClip currentTask;
  private Thread worker;
  private static boolean busy = false;
  private static boolean pending = false;
  public final static String KEY_LAST_DIR = "";
  public final static String KEY_LAST_FILTER = "";
  /**
   * Not assigned in this class. In this package, guard 0 selects one path through several branches
   * and any other value selects another.
   */
  public static int guard;

  private OperationRunner() {
  }

  public static OperationRunner getInstance() {
    if (instance == null) {
      instance = new OperationRunner();
    }
    return instance;
  }

  /**
   * Any failure while stopping or releasing the backend goes to QExceptionManager instead of
   * propagating.
   */
  public void shutdown() {
    try {
      AudioPlayer2.getInstance().stop();
      AudioPlayer2.getInstance().getBackend().release();
    } catch (Exception e) {
      QExceptionManager.getInstance().handle(e);
    }
  }

  public synchronized void startTask(SoundClip op, DocumentListener list) {
    logger.debug(decodeString(""));
    // The listener is added before the empty and busy checks, so it stays registered even when no
    // thread starts.
    if (list != null) {
      op.addListener(list);
    }
    if (op.isEmpty()) {
      return;
    }
    if (isBusy()) {
      return;
    }
    // pending stays true from here until run finishes, which keeps isActive true even before busy
    // is set.
    pending = true;
    worker = new Thread(this, decodeString(""));
    currentTask = op;
    worker.start();
  }

  public synchronized void startTask(SoundClip op) {
    startTask(op, null);
  }

  public void run() {
    // Modes other than 3 and 4 skip playback, and the thread only clears pending.
    switch (currentTask.getMode()) {
      case 3:
      case 4:
        // If the sound library is missing, the runner is not marked busy and nothing plays.
        if (ComponentAvailability.isLibraryPresent()) {
          setBusy(true);
          AudioPlayer2.getInstance().playSource(currentTask);
        }
        break;
      default:
        break;
    }
    pending = false;
  }

  public static synchronized void setBusy(boolean flag) {
    busy = flag;
    // With no current task, only the flag changes. With guard 0, false fires the task's start
    // event and returns, while true fires its stop event.
    if (currentTask != null) {
      if (busy == false) {
        currentTask.fireStart();
        if (guard == 0) {
          return;
        }
      }
      currentTask.fireStop();
    }
  }

  public static synchronized boolean isActive() {
    return busy || pending;
  }

  public static synchronized boolean isBusy() {
    return busy;
  }

  public void cancel() {
    AudioPlayer2.getInstance().stopAndRelease();
  }

  public static int getPreferredMode() {
    // Stored as an int under this key, with 3 from defaultMode when it is unset.
    return PreferenceStore.getInstance().getInt("record.countdown.seconds", defaultMode);
  }

  public static void setPreferredMode(int mode) {
    PreferenceStore.getInstance().setInt("record.countdown.seconds", mode);
  }

  public static boolean getStoredFlag() {
    // Unset preference flags in this class default to true.
    return PreferenceStore.getInstance().getBoolean("record.countdown.show", true);
  }

  public static void setStoredFlag(boolean set) {
    PreferenceStore.getInstance().setBoolean("record.countdown.show", set);
  }

  public static boolean getAlternateFlag() {
    return PreferenceStore.getInstance().getBoolean("record.countdown.overlay", true);
  }

  public static void setAlternateFlag(boolean set) {
    PreferenceStore.getInstance().setBoolean("record.countdown.overlay", set);
  }

  public boolean canCancel(SoundClip operation) {
    // Always false, whatever the operation.
    return false;
  }

  /**
   * XORs each character with a key that repeats every five positions; applying it twice restores
   * the input.
   */
  private static String decodeString(final String s) {
    char[] buf = s.toCharArray();
    for (int i = 0, l = buf.length; i < l; i++) {
      buf[i] ^= switch (i % 5) {
        case 0 -> 0x1A;
        case 1 -> 0x4C;
        case 2 -> 0x0A;
        case 3 -> 0x2C;
        default -> 0x66;
      };
    }
    return new String(buf);
  }

}
