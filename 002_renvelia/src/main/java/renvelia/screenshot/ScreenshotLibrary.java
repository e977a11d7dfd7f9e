/*
 * Loads the native screenshot library once, when the class is first initialized, and declares the
 * native methods for capture, display modes, hotkeys and image encoding. The static block tries
 * each candidate library name in order and stops at the first one that loads. If none loads, the
 * failure goes to QExceptionManager instead of being thrown, so any later native call raises
 * UnsatisfiedLinkError.
 */
package renvelia.screenshot;

import java.util.Vector;

import lorrodor.common.util.PlatformInfo;
import lorrodor.common.exception.QExceptionManager;

/**
 * Class for dealing with native libraries.
 */
public class ScreenshotLibrary {

  static {
    boolean sandals = QScreenshotManager.disabled;

    Vector<String> libNames = new Vector<String>();
    libNames.add("screenshot");

    // A second candidate name is added only on Windows and Linux; other platforms try only
    // "screenshot".
    if (PlatformInfo.isWindows() || PlatformInfo.isLinux()) {
      libNames.add(decodeString(""));
    }

    boolean result = false;
    int index = 0;
    // try each library in turn until one loads
    while (index != libNames.size() && !result && !sandals) {
      try {
        if (!result) {
          System.loadLibrary(libNames.get(index));
          result = true; //no exceptions have been thrown, loading successful
        }
      } catch (UnsatisfiedLinkError e) {
        System.out.println(new StringBuffer().append(decodeString("")).append(libNames.get(index)).toString());
        e.printStackTrace();
      }
      index++;

      if (sandals)
        break;
    }

    if (result) {
      // index was incremented after the successful load, so index - 1 names the library that
      // loaded; success on the first name leaves index at 1.
      System.out.println(new StringBuffer().append(decodeString("")).append(libNames.get(index - 1)).toString());
    } else {
      QExceptionManager.getInstance().handle(new Exception(decodeString("")));
    }
  }

  /**
   * Returns the version string of the native library.
   * 
   * @return The version string.
   */
  public static native String getVersion();

  public static native void setMessages(String[] messages);

  public static native int getAllDisplaySettings(int[] widths, int[] heights);

  public static native void setDisplaySettings(int width, int height);

  public static native void setHotkey(int keyCode) throws QScreenshotNativeFatal;

  public static native void restoreDisplaySettings();

  public static native void openShots(byte[] data, int offset, int length);

  public static native int makeShots(int width, int height, boolean showCursor, boolean playSound, boolean showPreview)
      throws QScreenshotNativeFatal;

  public static native void closeShots();

  public static native int encodeImage(byte[] output, int outputOffset, int outputLength, int[] pixels, int pixelOffset,
      int scanline, int x, int y, int width, int height);

  public static native int decodeImage(int[] pixels, int width, int height, byte[] input, int inputOffset, int inputLength);

  public static native void startHotKeyConfiguration();

  public static native void stopHotKeyConfiguration();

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
          d = (char) (d ^ 35);
          break;
        }
        case 1: {
          d = (char) (d ^ 98);
          break;
        }
        case 2: {
          d = (char) (d ^ 127);
          break;
        }
        case 3: {
          d = (char) (d ^ 0x2);
          break;
        }
        case 4:
        default: {
          d = (char) (d ^ 44);
        }
      }
      toReturn[i] = d;
    }
    return new String(toReturn);
  }
}
