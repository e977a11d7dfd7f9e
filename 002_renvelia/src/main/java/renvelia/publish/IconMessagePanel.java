/*
 * Builds a panel whose size comes from a background icon shared by all instances, which the static
 * block loads once when the class loads. The constructor lays out a bold title across two columns
 * on the first row, then the given icon and a link text built by UiFactory side by side below it.
 * paintChildren draws the background icon at the origin just before the child components, so the
 * labels appear on top of it. The static block runs before any constructor, and the constructor
 * depends on that because it reads the icon's width and height.
 */
package renvelia.publish;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import renvelia.component.UiFactory;
import renvelia.component.icon.AntialiasedLabel;

import lorrodor.common.i18n.Localizer;

/**
 * An informational panel with a title, an icon and a message, drawn over a
 * background image.
 */
public class IconMessagePanel extends JPanel {
    /**
     * Set once in the static block; its width and height become the size of every panel.
     */
    private static final Icon backgroundIcon;

    public IconMessagePanel(Icon icon, String titleText, String bodyText) {
        super(new GridBagLayout());

        // Determine the size of the panel from the background icon.
        Dimension panelSize = new Dimension(backgroundIcon.getIconWidth(), backgroundIcon.getIconHeight());
        // The minimum and preferred sizes are both pinned to the icon size, so the layout does not
        // shrink the panel below its background image.
        setMinimumSize(panelSize);
        setPreferredSize(panelSize);

        // Set the background to white.
        setBackground(Color.WHITE);

        JLabel label;
        GridBagConstraints constraints = new GridBagConstraints();

        // Create the label containing the title text.
        label = new AntialiasedLabel(titleText);
        Font titleFont = label.getFont();
        // The 12 is a float point size, so this yields a bold 12-point version of the label's
        // font.
        label.setFont(titleFont.deriveFont(Font.BOLD, 12));
        constraints.gridx = constraints.gridy = 0;
        // Spanning both columns puts the title above the icon cell and the message cell.
        constraints.gridwidth = 2;
        constraints.insets = new Insets(6, 10, 0, 10);
        // One constraints object is reused for all three components; later edits do not affect
        // components already added, because GridBagLayout copies the constraints when each one is
        // added.
        constraints.anchor = constraints.NORTHWEST;
        add(label, constraints);

        // Create a label with icon.
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        // Only the top inset changes here, so the icon cell keeps the left and right insets of 10.
        constraints.insets.top = 10;
        label = new JLabel(icon);
        add(label, constraints);

        // Add the message text.
        constraints.gridx = 1;
        // The message cell takes all extra space in both directions, so the icon column stays at
        // its natural width.
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.insets.top = 15;
        constraints.fill = constraints.BOTH;
        // The available width is the panel width minus the icon and the left plus right insets of
        // both cells. For example, with a 400 px background and a 48 px icon: 400 - (48 + (10 +
        // 10) * 2) = 312.
        int maximumWidth = panelSize.width - (icon.getIconWidth()
                                              + (constraints.insets.left + constraints.insets.right) * 2);
        JComponent component = UiFactory.createLink(bodyText, maximumWidth);
        add(component, constraints);
    }

    protected void paintChildren(Graphics g) {
        // Painting here rather than in paintComponent places the image after the white background
        // fill and before the children.
        backgroundIcon.paintIcon(this, g, 0, 0);
        super.paintChildren(g);

    }

    // Restores a string kept in masked form.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 32;
                    break;
            }
            // Each character is XORed with one of five keys picked by its position mod 5, so
            // positions 0, 5 and 10 share a key; XOR undoes itself, so the same routine both masks
            // and restores.
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars);
    }

    static {
        backgroundIcon = Localizer.getInstance().getIcon(decode(""));
    }
}
