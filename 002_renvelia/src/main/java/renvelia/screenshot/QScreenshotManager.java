/*
 * Holds the one shared manager for screen capture settings. It works out the screenshot cache
 * folder and the temporary screenshot file under the library's cache directory, and reads and
 * writes each user option through the shared PreferenceStore under a fixed key with a default.
 * Both paths are computed on first use and kept in fields, so later calls return the same File
 * objects. Two counters stored in preferences limit how many free and daily uses can be granted.
 * The public disabled flag changes the hotkey default here, and the project encoder, decoder and
 * native library loader also check it.
 */
package renvelia.screenshot;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.io.File;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.util.PlatformInfo;
import lorrodor.common.util.FileUtils;
import lorrodor.common.prefs.PreferenceStore;

public class QScreenshotManager {

  /**
   * The logger name is produced by decodeString when the class loads.
   */
  private static final Logger logger = LogManager.getLogger(decodeString(""));
  private static QScreenshotManager instance;

  private static final String EMPTY_TEXT_C = "";
  private static final String EMPTY_TEXT_D = "";
  private static final String EMPTY_TEXT_E = "";
  private static final String EMPTY_TEXT_F = "";
  private static final String EMPTY_TEXT_G = "";
  private static final String EMPTY_TEXT_H = "";
  private static final String EMPTY_TEXT_I = "";
  private static final String EMPTY_TEXT_J = "";

  /**
   * MAX_TRIALS caps the freeUses counter and MAX_USES caps dailyUses; each allows two grants
   * before refusing.
   */
  private static final int MAX_TRIALS = 2;
  private static final int MAX_USES = 2;

  private File cacheDir;
  private File screenshotFile;

  /**
   * A public mutable flag. getHotkeyText uses it to pick its Mac default, and other classes in
   * this package test it inside their loops.
   */
  public static boolean disabled = false;

  public static boolean deferredImageProcessing;

  /**
   * Creates the manager on the first call and returns that same object on every later call.
   */
  public static QScreenshotManager getInstance() {
    if (instance == null)
      instance = new QScreenshotManager();

    return instance;
  }

  /**
   * Returns the screenshot directory, creating it when requested.
   * @param makedir
   * @return
   */
  public File getBaseDirectory(boolean makedir) {
    // The path is fixed on the first call; per java.io.File, deleteOnExit removes the directory at
    // exit only if it is empty by then.
    if (cacheDir == null) {
      cacheDir = new File(FileUtils.getCacheDirectory(), "screenshots");
      cacheDir.deleteOnExit();
    }
    // The folder is created only when makedir is true, so a caller passing false can get a path
    // that does not exist yet.
    if (makedir && !cacheDir.exists()) {
      cacheDir.mkdirs();
    }
    return cacheDir;
  }

  public File getTempFile() {
    return getTempFile(false);
  }

  /**
   * makedir matters only on the first call, because later calls return the stored file without
   * touching the directory.
   */
  public File getTempFile(boolean makedir) {
    if (screenshotFile == null) {
      screenshotFile = new File(getBaseDirectory(makedir), "screenshots.xml");
      logger.info(new StringBuffer().append(decodeString("")).append(screenshotFile.getAbsolutePath()).toString());
      screenshotFile.deleteOnExit();
    }
    return screenshotFile;
  }

  public String getHotkeyText() {
    String number = "";

    // The default hotkey is the Control key name on Mac, or Pause there when disabled is set, and
    // Pause everywhere else; a stored "hotkey" preference overrides the default.
    if (PlatformInfo.isMac()) {
      number = KeyEvent.getKeyText(KeyEvent.VK_CONTROL).toUpperCase();
      if (disabled)
        number = KeyEvent.getKeyText(KeyEvent.VK_PAUSE).toUpperCase();
    } else {
      number = KeyEvent.getKeyText(KeyEvent.VK_PAUSE).toUpperCase();
    }
    return PreferenceStore.getInstance().getString("hotkey", number);
  }

  public void setHotkeyText(String hotkeyText) {
    PreferenceStore.getInstance().setString("hotkey", hotkeyText);
  }

  public boolean isCursorVisible() {
    return PreferenceStore.getInstance().getBoolean("cursor", false);
  }

  public void setSoundEnabled(boolean enabled) {
    PreferenceStore.getInstance().setBoolean("sound", enabled);
  }

  public boolean isSoundEnabled() {
    return PreferenceStore.getInstance().getBoolean("sound", false);
  }

  public boolean isPreviewEnabled() {
    return PreferenceStore.getInstance().getBoolean("preview", false);
  }

  public void setCursorVisible(boolean cursorVisible) {
    PreferenceStore.getInstance().setBoolean("cursor", cursorVisible);
  }

  public boolean isTrayIconShown() {
    return PreferenceStore.getInstance().getBoolean("trayIcon", false);
  }

  public void setPreviewEnabled(boolean enabled) {
    PreferenceStore.getInstance().setBoolean("preview", enabled);
  }

  public boolean isDisplayAdjust() {
    return PreferenceStore.getInstance().getBoolean("displayAdjust", false);
  }

  public void setDisplayAdjust(boolean adjust) {
    PreferenceStore.getInstance().setBoolean("displayAdjust", adjust);
  }

  /**
   * Unlike the other flags, the selection popup defaults to true when nothing is stored.
   */
  public boolean isSelectionAllowed() {
    return PreferenceStore.getInstance().getBoolean("selectionPopup", true);
  }

  public Point getWindowLocation() {
    return PreferenceStore.getInstance().getPoint("windowLocation");
  }

  public void setWindowLocation(Point point) {
    PreferenceStore.getInstance().setPoint("windowLocation", point);
  }

  /**
   * Grants a use while the stored count is below MAX_TRIALS. From 0 it stores 1 and returns true,
   * from 1 it stores 2 and returns true, and at 2 it returns false and leaves the count unchanged.
   */
  public boolean consumeFreeUse() {
    int uses = PreferenceStore.getInstance().getInt("freeUses", 0);
    if (uses < MAX_TRIALS) {
      PreferenceStore.getInstance().setInt("freeUses", uses + 1);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Works the same way as consumeFreeUse but on "dailyUses"; no code here resets the counter.
   */
  public boolean consumeDailyUse() {
    int uses = PreferenceStore.getInstance().getInt("dailyUses", 0);
    if (uses < MAX_USES) {
      PreferenceStore.getInstance().setInt("dailyUses", uses + 1);
      return true;
    } else {
      return false;
    }
  }

  /**
   * The first run counts as done once a "trayIcon" element exists at all, so
   * setTrayIconShown(false) also marks it done.
   */
  public boolean isFirstRunDone() {
    return PreferenceStore.getInstance().getElement("trayIcon") != null;
  }

  public void setTrayIconShown(boolean trayShower) {
    PreferenceStore.getInstance().setBoolean("trayIcon", trayShower);
  }

  /**
   * XORs each char with one of five fixed keys, chosen by index mod 5 (index 7 uses 7 % 5 = 2, the
   * third key). Running it twice gives back the input.
   */
  private static String decodeString(String str) {
    char[] toReturn = str.toCharArray();
    int len = toReturn.length;
    for (int i = 0; i < len; i++) {
      int idx = i % 5;
      char d = toReturn[i];
      switch (idx) {
        case 0: {
          d = (char) (d ^ 45);
          break;
        }
        case 1: {
          d = (char) (d ^ 0x1);
          break;
        }
        case 2: {
          d = (char) (d ^ 0x1c);
          break;
        }
        case 3: {
          d = (char) (d ^ 0x30);
          break;
        }
        case 4:
        default: {
          d = (char) (d ^ 0x4b);
        }
      }
      toReturn[i] = d;
    }
    return new String(toReturn);
  }
}
