/*
 * Shows modal warning dialogs whose title and message come from the Localizer. showErrorDialog
 * looks up the empty-form keys, while showNoticeDialog gets its keys from decodeString.
 */
package renvelia.publish;

import java.awt.Component;

import javax.swing.JOptionPane;

import lorrodor.common.i18n.Localizer;

public class MessageDialogs {

    public static void showErrorDialog(Component owner) {
        String message =
                Localizer.getInstance()
                         .getString("publish.form.empty");
        String title =
                Localizer.getInstance()
                         .getString("publish.form.empty.title");
        // The warning icon is used here, not the error icon.
        int type = JOptionPane.WARNING_MESSAGE;
        JOptionPane.showMessageDialog(owner, message, title, type);
    }

    public static void showNoticeDialog(Component owner) {
        String message =
                Localizer.getInstance()
                         .getString(decodeString(""));
        String title =
                Localizer.getInstance()
                         .getString(decodeString(""));
        int type = JOptionPane.WARNING_MESSAGE;
        JOptionPane.showMessageDialog(owner, message, title, type);
    }

    // Decodes an encoded string literal with a repeating XOR key.
    private static String decodeString(String str) {
        char[] data = str.toCharArray();

        int length = data.length;
        // Each character is XORed with the key character at the same index modulo the key length,
        // so the key repeats. For a 7-character input, indexes 5 and 6 reuse key characters 0 and
        // 1. Running the result through again restores the input.
        for (int i = 0; i < length; i++)
            data[i] ^= AUTH.charAt(i % AUTH.length());

        return new String(data);
    }

    /**
     * The length of this XOR key, five characters, sets the period at which it repeats.
     */
    private static final String AUTH = "E2\030#B";

}
