package renvelia.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import renvelia.QMainApp;
import renvelia.component.ButtonDialog;

/**
 * Non-modal dialog, owned by the main window, that shows a BufferedImage in a scroll pane with a
 * text line below giving the image's width and height in pixels. It is made resizable and sized at
 * 500 by 500, so images larger than that can be scrolled.
 */
class ImageDialog extends ButtonDialog {
    private BufferedImage image;


    public ImageDialog(String title, BufferedImage image) {
        // The third argument is false, so the dialog is non-modal, unlike InfoDialog.
        super(QMainApp.getMainWindow(), title, false, false);
        this.image = image;
        initLayout();
        setResizable(true);
        setSize(new Dimension(500, 500));
    }

    protected JComponent createMainPanel() {
        JPanel content = new JPanel(new BorderLayout());

        JLabel imageLabel = new JLabel(new ImageIcon(image));
        // The scroll pane lets an image larger than the dialog be viewed piece by piece.
        JScrollPane sp = new JScrollPane(imageLabel);
        content.add(sp, "Center");

        //Create the dims label.
        String label = decodeString("") + image.getWidth()
                + decodeString("") + image.getHeight();

        // The text puts the width before the height, so a 640 by 480 image shows 640 first, then
        // 480.
        content.add(new JLabel(label), "South");

        return content;
    }

    /**
     * Same position-based XOR scheme as the other dialogs, with its own five values. A decoded
     * string keeps the input's length.
     */
    private static String decodeString(String s) {
        char[] chars = s.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] = (char) (chars[i] ^ switch (i % 5) {
                case 0 -> 46;
                case 1 -> 62;
                case 2 -> 82;
                case 3 -> 44;
                default -> 38;
            });
        }
        return new String(chars);
    }
}
