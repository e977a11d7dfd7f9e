package renvelia.ui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import renvelia.QMainApp;
import renvelia.component.ButtonDialog;
import renvelia.draw.ImageSprite;

/**
 * Modal dialog, owned by the main window, that shows a PreviewPanel built with this dialog and
 * puts the sprite's name underneath. getInfo gives code in the package access to the sprite a
 * dialog holds.
 */
class InfoDialog extends ButtonDialog {
    private ImageSprite info;


    public InfoDialog(String title, ImageSprite info) {
        // The third argument is true, so the dialog is modal, unlike ImageDialog.
        super(QMainApp.getMainWindow(), title, true, false);
        this.info = info;
        initLayout();
    }

    protected JComponent createMainPanel() {
        JPanel content = new JPanel(new BorderLayout());

        // The panel receives the dialog itself, not the sprite.
        PreviewPanel props = new PreviewPanel(this);
        content.add(props, "Center");

        //Create the info label.
        String label = decodeString("") + info.getName();

        content.add(new JLabel(label), "South");

        return content;
    }

    /**
     * It takes the dialog as an argument instead of being an instance method, and a null dialog
     * throws NullPointerException.
     */
    static ImageSprite getInfo(InfoDialog dialog) {
        return dialog.info;
    }

    private static String decodeString(String s) {
        char[] chars = s.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] = (char) (chars[i] ^ switch (i % 5) {
                case 0 -> 62;
                case 1 -> 110;
                case 2 -> 36;
                case 3 -> 72;
                default -> 111;
            });
        }
        return new String(chars);
    }
}
