/*
 * Turns the controller's action events into dialog steps. "captured" marks the dialog suspended
 * and shows it again, so its start step opens the hotkey step with the capture result. "cancelled"
 * cancels the whole dialog.
 */
package renvelia.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogActionListener implements ActionListener {

    private final ScreenshotDialog dialog;

    DialogActionListener(ScreenshotDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("captured")) {
            // ScreenshotDialog.showStartStep reads this flag, shows the hotkey step instead of the
            // first step, and then clears the flag.
            ScreenshotDialog.setSuspended(dialog, true);
            dialog.setVisible(true);
            return;
        }

        if (e.getActionCommand().equals("cancelled")) {
            dialog.cancel();
        }
    }

    // Restores an obfuscated string literal.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
