/*
 * Button that shows its title in the UI factory's base font family and, when clicked, opens a
 * Tooltip for its command name and argument through ButtonActionHandler. Its border, focus ring
 * and background are not painted, and its size is fixed at the preferred size with 4 pixels less
 * height. The package-level static getters let the handler read the private fields.
 */
package renvelia.component.icon;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JButton;

import renvelia.component.UiFactory;
import renvelia.panel.Tooltip;

public class FontButton extends JButton {
    private String commandName, commandArg;
    /**
     * Refers to this same button; ButtonActionHandler reads it through getSelf to locate the
     * button on screen.
     */
    private JButton self;
    /**
     * Passed on to Tooltip.create. The three-argument constructor fills it with
     * Tooltip.defaultWidth.
     */
    private int mode;

    public FontButton(String title, String commandName, String commandArg) {
        this(title, commandName, commandArg, Tooltip.defaultWidth);
    }

    public FontButton(String title,
                      String commandName,
                      String commandArg,
                      int mode) {
        super();
        this.commandName = commandName;
        this.commandArg = commandArg;
        this.self = this;
        this.mode = mode;
        configure(title);
    }

    private void configure(String title) {
        UiFactory factory = UiFactory.getInstance();
        Font baseFont = factory.getBaseFont();
        // The label text is assembled from the base font's family name and the title, joined by
        // constant pieces.
        setText(new StringBuffer()
                        .append(xorDecode(""))
                        .append(baseFont.getFamily())
                        .append(xorDecode(""))
                        .append(title)
                        .append(xorDecode(""))
                        .toString()
        );
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addActionListener(new ButtonActionHandler(this));
        setOpaque(false);
        setBorderPainted(false);
        setFocusPainted(false);
        // The height is reduced by 4 and the result becomes both the maximum and the preferred
        // size, so layouts keep the button at that size. For example, a preferred size of 80x26
        // becomes 80x22.
        Dimension d = getPreferredSize();

        setSize((int) d.getWidth(), (int) d.getHeight() - 4);
        setMaximumSize(getSize());
        setPreferredSize(getSize());
    }

    static JButton getSelf(FontButton btn) {
        return btn.self;
    }

    static String getCommandName(FontButton btn) {
        return btn.commandName;
    }

    static String getCommandArg(FontButton btn) {
        return btn.commandArg;
    }

    static int getMode(FontButton btn) {
        return btn.mode;
    }

    /**
     * Each character is XORed with a key that cycles through five values by index mod 5. Applying
     * the method twice returns the input.
     */
    private static String xorDecode(String encoded) {
        char[] array = encoded.toCharArray();
        int loop = array.length;
        for (int i = 0; i < loop; i++) {
            array[i] = (char) (array[i] ^
                    ((i % 5 == 0) ? 27 : (i % 5 == 1) ? 118 : (i % 5 == 2) ? 118 : (i % 5 == 3) ? 49 : 51));
        }
        return new String(array);
    }
}
