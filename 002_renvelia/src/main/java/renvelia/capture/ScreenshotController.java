/*
 * Runs one capture session for the wizard. startCapture records the options, then either captures
 * a fixed area at the screen origin at once or shows an overlay frame for the user to place. The
 * overlay reports back through CaptureEventListener, which sets the bounds and calls runCapture.
 * runCapture opens the native shot session once and retries makeShots until it succeeds or the
 * user gives up. It then restores the main window and display settings and fires "captured" on
 * success, while stopCapture closes the session and resets the result.
 */
package renvelia.capture;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JOptionPane;

import renvelia.QMainApp;
import renvelia.screenshot.QScreenshotCenter;
import renvelia.screenshot.QScreenshotManager;
import renvelia.screenshot.QScreenshotNativeFatal;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.system.SystemInfo;

public class ScreenshotController {

    private static final Logger logger = LogManager.getLogger(decode(""));

    private static final String title = Localizer.getInstance().getString(decode(""));
    private static final String message = Localizer.getInstance().getString(decode(""));

    /**
     * fireEvent calls listeners in the order they were added; a listener added twice is called
     * twice.
     */
    private Vector listeners = new Vector();

    /**
     * Capture area in screen coordinates. It persists across startCapture calls, so a later
     * overlay opens where the last selection was, unless display-adjust mode overwrites it.
     */
    private Rectangle bounds;

    /**
     * Last makeShots return value, where 0 means no shot was taken; stopCapture resets it, and so
     * does opening a new session.
     */
    private int result;
    private boolean shotsOpen;

    private String outputPath;
    private boolean displayAdjust;
    private boolean includeCursor;
    private boolean includeWindows;

    public CaptureFrame overlay;

    public ScreenshotController() {
        QScreenshotCenter.setMessages(new String[]{
            Localizer.getInstance().getString(decode("")),
            Localizer.getInstance().getString(decode("")),
            Localizer.getInstance().getString(decode("")),
            Localizer.getInstance().getString(decode("")),
            Localizer.getInstance().getString(decode("")),
            Localizer.getInstance().getString(decode("")),
            Localizer.getInstance().getString(decode("")),
            Localizer.getInstance().getString(decode("")),
            SystemInfo.getInstance().getName()});

        shotsOpen = false;
    }

    public void addListener(ActionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ActionListener listener) {
        listeners.remove(listener);
    }

    protected void fireEvent(String action) {
        // The same event object goes to every listener synchronously, on the caller's thread.
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_FIRST, action);
        for (int i = 0; i < listeners.size(); i++) {
            ((ActionListener) listeners.elementAt(i)).actionPerformed(e);
        }
    }

    public int getResult() {
        return result;
    }

    public boolean isShotsOpen() {
        return shotsOpen;
    }

    public void startCapture(String outputPath, Dimension minSize, String renderingHint, boolean singleShot, boolean displayAdjust, boolean includeCursor, boolean includeWindows) {
        try {
            // The hotkey is looked up by matching key display text, so 0 is passed when no key
            // text equals the hint.
            int keyCode = findKeyCode(renderingHint);
            QScreenshotCenter.setHotkey(keyCode);
            this.outputPath = outputPath;
            this.displayAdjust = displayAdjust;
            this.includeCursor = includeCursor;
            this.includeWindows = includeWindows;

            // In display-adjust mode the bounds are the requested size at 0,0, and the capture
            // runs at once without an overlay.
            if (displayAdjust) {
                bounds = new Rectangle(0, 0, minSize.width, minSize.height);
                QMainApp.getMainWindow().setVisible(false);
                runCapture();
                return;
            }

            if (bounds == null) {
                // Centering example: a 1920x1080 screen and a 640x480 minimum size give a top-left
                // corner of (640, 300).
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                Point suggestPosition
                        = new Point((screenSize.width - minSize.width) / 2,
                                (screenSize.height - minSize.height) / 2);
                bounds = new Rectangle(suggestPosition.x, suggestPosition.y,
                        minSize.width, minSize.height);
                logger.debug(decode("") + bounds);
            }
            QMainApp.getMainWindow().setVisible(false);

            try {
                // The half-second pause lets the hidden main window leave the screen before the
                // overlay appears.
                Thread.sleep(500);
            } catch (Exception ignored) {
            }
            // the capture frame takes its shot with the key the wizard names
            if (keyCode != 0)
                getShotPanel().captureKeyCode = keyCode;
            // The overlay is in single-shot mode only when the dialog asks for it and no
            // successful shot is recorded yet.
            getShotPanel().showOverlay(bounds,
                    singleShot
                    && result == 0, isSelectionAllowed());
        } catch (QScreenshotNativeFatal x) {
            // A native failure here only shows a warning; the options stored above stay in place.
            JOptionPane.showMessageDialog(null,
                    decode(""),
                    decode(""), JOptionPane.WARNING_MESSAGE);
        }

    }

    private boolean isSelectionAllowed() {
        return QScreenshotManager.getInstance().isSelectionAllowed();
    }

    private boolean isWindowCapture() {
        return QScreenshotManager.getInstance().isPreviewEnabled();
    }

    public void stopCapture() {
        if (shotsOpen) {
            QScreenshotCenter.closeShots();
        }
        result = 0;
        shotsOpen = false;
    }

    private CaptureFrame getShotPanel() {
        // The overlay is created once and reused, and its listener is attached only on creation,
        // so each event reaches the controller once.
        if (overlay == null) {
            overlay = new CaptureFrame();
            overlay.addPropertyChangeListener(new CaptureEventListener(this));
        }
        return overlay;
    }

    private void runCapture() {
        if (!shotsOpen) {
            result = 0;
            // The folder keeps its trailing separator; for example, "shots/a.png" with '/' as
            // separator gives "shots/".
            String parentFolder = outputPath.substring(0, outputPath.lastIndexOf(File.separator) + 1);
            File dir = new File(parentFolder);
            if (!dir.exists()) {
                dir.mkdir();
            }
            QScreenshotCenter.setOutputDir(parentFolder);
            // The session is opened once per shotsOpen cycle, with the path as bytes in the
            // platform default charset and the size of the bounds.
            QScreenshotCenter.openShots(outputPath.getBytes(), bounds.width, bounds.height);
            shotsOpen = true;
        }
        QMainApp.getMainWindow().setVisible(false);

        try {
            Thread.sleep(500);
        } catch (Exception ignored) {
        }

        if (displayAdjust) {
            QScreenshotCenter.setDisplaySettings(bounds.width, bounds.height);
        }
        // Retries until a shot is taken or the user answers "No".
        do {
            try {
                result = QScreenshotCenter.makeShots(bounds.x, bounds.y, includeCursor, includeWindows, isWindowCapture());
                if (result != 0) {
                    break;
                }
                int n = JOptionPane.showConfirmDialog(
                        null,
                        message,
                        title,
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                if (n == JOptionPane.NO_OPTION) {
                    break;
                }
            } catch (QScreenshotNativeFatal x) {
                JOptionPane.showConfirmDialog(null, decode(""), decode(""), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
                return;
            }
        } while (true);
        QMainApp.getMainWindow().invalidate();
        QMainApp.getMainWindow().setVisible(true);
        boolean restoreDisplaySettings = displayAdjust;
        // Display settings are restored only in display-adjust mode, matching the
        // setDisplaySettings call made before the shots.
        if (restoreDisplaySettings) {

            QScreenshotCenter.restoreDisplaySettings();
        }
        QMainApp.getMainWindow().getContentPane().invalidate();
        QMainApp.getMainWindow().getContentPane().revalidate();
        // Listeners hear "captured" only after a successful shot; a run the user abandoned fires
        // nothing.
        if (result != 0) {
            fireEvent("captured");
        }
    }

    /**
     * Key codes 0 to 9999 are scanned, and the first one whose upper-cased KeyEvent text equals
     * the hint wins. The hint is compared as given, so it must already be upper case to match.
     */
    private int findKeyCode(String renderingHint) {
        for (int i = 0; i < 10000; i++) {
            String keyText = KeyEvent.getKeyText(i);
            if (keyText != null && keyText.toUpperCase().equals(renderingHint)) {
                return i;
            }
        }
        return 0;
    }

    public void resetShotCount() {
        QScreenshotCenter.resetShotCount();
    }

    /**
     * These static accessors let CaptureEventListener set the bounds and start runCapture from
     * outside the class.
     */
    static Rectangle setBounds(ScreenshotController x0, Rectangle x1) {
        return x0.bounds = x1;
    }

    static void triggerRun(ScreenshotController x0) {
        x0.runCapture();
    }

    // Restores an obfuscated string literal.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
