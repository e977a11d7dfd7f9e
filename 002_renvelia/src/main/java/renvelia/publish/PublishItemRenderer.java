/*
 * Lets one panel serve as the renderer for every list row. getListCellRendererComponent loads a
 * PublishItem's icon, name and title into three labels, switches between the normal and selected
 * color pairs, and returns the same panel each time. The constructor lays out the icon on the left
 * and a two-line text block, bold name above the title, in the remaining width. The four colors
 * are static fields read from UIManager when the class loads.
 */
package renvelia.publish;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * List renderer that shows a publishing item with its icon, name and title.
 */
class PublishItemRenderer extends JPanel implements ListCellRenderer {
    public PublishItemRenderer() {
        // The starting icon is replaced on every render call by the item's selected icon.
        iconLabel = new JLabel(ViewletItem.ICON);
        titleLabel = new JLabel(decode(""));
        Font titleFont = titleLabel.getFont();
        // Only the first line, the item name, is bold.
        titleLabel.setFont(titleFont.deriveFont(Font.BOLD));
        detailLabel = new JLabel(decode(""));

        // Build the layout for the text portions of the panel.
        JPanel textPanel = new JPanel(new GridBagLayout());
        // A non-opaque text panel lets the row's selected or normal background show behind both
        // lines.
        textPanel.setOpaque(false);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = constraints.gridy = 0;
        constraints.weightx = 1;
        constraints.fill = constraints.HORIZONTAL;
        constraints.anchor = constraints.WEST;
        textPanel.add(titleLabel, constraints);

        // The detail label goes in the second row of the same column, directly under the title.
        constraints.gridy++;
        textPanel.add(detailLabel, constraints);

        // Now build the bar layout and add the icon and text panel.
        setLayout(new GridBagLayout());
        // The same constraints object is reused, so every field changed for the text panel must be
        // reset before the icon is added.
        constraints.gridx = constraints.gridy = 0;
        constraints.weightx = 0;
        constraints.fill = constraints.NONE;
        constraints.anchor = constraints.WEST;
        // Only the icon cell has padding; its 6 px above and below set the row's minimum height.
        constraints.insets = new Insets(6, 10, 6, 10);
        add(iconLabel, constraints);
        constraints.gridx++;
        constraints.insets = new Insets(0, 0, 0, 0);
        // The text panel takes all extra width, so long names do not push the icon.
        constraints.weightx = 1;
        constraints.fill = constraints.HORIZONTAL;
        add(textPanel, constraints);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The cast assumes every list element is a PublishItem; any other value throws
        // ClassCastException.
        PublishItem item = (PublishItem) value;
        iconLabel.setIcon(item.getSelectedIcon());
        titleLabel.setText(item.getName());
        detailLabel.setText(item.getTitle());

        // Both branches set all three colors, because the one panel is reused for every row;
        // otherwise a row drawn after a selected row would keep the selected colors.
        if (isSelected) {
            setBackground(selectedBackground);
            titleLabel.setForeground(selectedForeground);
            detailLabel.setForeground(selectedForeground);
        } else {
            setBackground(normalBackground);
            titleLabel.setForeground(normalForeground);
            detailLabel.setForeground(normalForeground);
        }
        // The list paints this panel once for each row, so all of its state must be set fresh on
        // every call.
        return this;
    }

    public void paint(Graphics g) {
        super.paint(g);
    }

    // Restores a string kept in masked form.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 3;
                    break;
            }
            // The XOR key cycles through five values by position, so one pass masks and a second
            // pass restores.
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars);
    }

    private JLabel iconLabel;
    private JLabel titleLabel;
    private JLabel detailLabel;

    /**
     * The colors are read once when the class loads, so a look-and-feel change later in the
     * session does not update them.
     */
    private static Color normalBackground = UIManager.getColor(decode(""));
    private static Color normalForeground = UIManager.getColor(decode(""));
    private static Color selectedBackground = UIManager.getColor(decode(""));
    private static Color selectedForeground = UIManager.getColor(decode(""));

}
