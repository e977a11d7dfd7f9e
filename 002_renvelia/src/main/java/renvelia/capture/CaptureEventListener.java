/*
 * Relays property changes from the capture overlay to its ScreenshotController. A "selection"
 * event stores the chosen rectangle as the capture bounds and runs the capture. A "cancelled"
 * event brings the main window back, stops any open shot session and tells the controller's
 * listeners that the capture was cancelled.
 */
package renvelia.capture;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import renvelia.QMainApp;

class CaptureEventListener implements PropertyChangeListener {

    private final ScreenshotController controller;

    CaptureEventListener(ScreenshotController controller) {
        this.controller = controller;
    }

    public void propertyChange(PropertyChangeEvent e) {
        if (e.getPropertyName().equals("selection")) {
            // The bounds must be set before triggerRun, because runCapture reads the position and
            // size from the controller's bounds field.
            ScreenshotController.setBounds(controller, (Rectangle) e.getNewValue());
            ScreenshotController.triggerRun(controller);
            return;
        }

        if (e.getPropertyName().equals("cancelled")) {
            QMainApp.getMainWindow().setVisible(true);
            QMainApp.getMainWindow().getContentPane().repaint();
            // stopCapture closes the shots only if a session is open, and it resets the result to
            // 0 before listeners hear of the cancel.
            controller.stopCapture();
            controller.fireEvent("cancelled");
        }
    }

    // Restores an obfuscated string literal.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
