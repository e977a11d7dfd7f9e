/*
 * Reports whether sound support can be used, caching each answer so a check runs at most once per
 * state. The inherited status is checked through the inherited check(), and the local loaded flag
 * through checkLibrary(). If the library probe fails, it prints the stack trace and shows a
 * localized warning dialog.
 */
package renvelia.audio2;

import javax.swing.JOptionPane;

import renvelia.audio.AudioSupport;
import renvelia.ui.FrameHolder;
import lorrodor.common.i18n.Localizer;

public class ComponentAvailability
  extends AudioSupport {

  /**
   * Library probe state: 0 means not yet checked, 1 means the class loaded, 2 means loading
   * failed.
   */
  private static int loaded = 0;

  /**
   * Calls check() only while status is still 0, then treats only status 1 as available.
   */
  public static boolean isAvailable2() {
    if (status == 0) {
      check();
    }
    if (status == 1) {
      return true;
    }
    return false;
  }

  public static boolean isLibraryPresent() {
    if (loaded == 0) {
      checkLibrary();
    }
    if (loaded == 1) {
      return true;
    }
    return false;
  }

  public static void checkLibrary() {
    try {
      // Loads the javax.sound.sampled class by name through the system class loader, so any
      // failure to load it lands in the catch below.
      ClassLoader.getSystemClassLoader().loadClass("javax.sound.sampled.AudioSystem");
      loaded = 1;

    } catch (Exception e) {
      e.printStackTrace(System.out);
      // Setting 2 before the dialog keeps later calls from probing, and warning, again.
      loaded = 2;
      JOptionPane.showMessageDialog(FrameHolder.getFrame(),
        Localizer.getInstance().getString(decodeString("")),
        Localizer.getInstance().getString(decodeString("")),
        JOptionPane.WARNING_MESSAGE);
    }

  }

  /**
   * XORs each character with a key that repeats every five positions, for example index 7 uses
   * 0x4C. Running the result through again restores the input.
   */
  private static String decodeString(final String s) {
    char[] buf = s.toCharArray();
    for (int i = 0, l = buf.length; i < l; i++) {
      buf[i] ^= switch (i % 5) {
        case 0 -> 0x7D;
        case 1 -> 0x47;
        case 2 -> 0x4C;
        case 3 -> 0x6D;
        default -> 0x5F;
      };
    }
    return new String(buf);
  }
}
