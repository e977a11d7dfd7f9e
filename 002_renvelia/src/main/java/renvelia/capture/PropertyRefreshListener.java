/*
 * Passes a "capture" property change on to the capture frame as a "capture" action; changes to any
 * other property are ignored.
 */
package renvelia.capture;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class PropertyRefreshListener implements PropertyChangeListener {

    private final CaptureFrame target;

    PropertyRefreshListener(CaptureFrame target) {
        this.target = target;
    }

    public void propertyChange(PropertyChangeEvent e) {

        if (e.getPropertyName().equals("capture")) {
            target.handleAction("capture");
        }
    }

    // Restores an obfuscated string literal.
    private static String decode(String s) {
        // Each character is XORed with one of five keys chosen by its position modulo 5, so the
        // result has the input's length and applying the method twice returns the input.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
