/*
 * Draws each list row as one panel: an icon on the left spanning two rows, a bold title on top and
 * a detail line below it. The constructor builds the labels from one item and picks the colors,
 * using a translucent selection tint, a transparent background and black text on Mac. The list
 * then calls getListCellRendererComponent for each row, and that call puts the row's icon, text
 * and colors into the same labels and returns this one panel. A private helper also mixes each
 * character of a string with a key.
 */
package renvelia.capture;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

import lorrodor.common.util.PlatformInfo;

class EntryCellRenderer extends JPanel implements ListCellRenderer
{

        /**
         * Background and foreground colors for normal and selected rows.
         */
        private Color background = UIManager.getColor("List.background");
        private Color foreground = UIManager.getColor("List.foreground");
        private Color selectedBackground = UIManager.getColor("List.selectionBackground");
        private Color selectedForeground = UIManager.getColor("List.selectionForeground");

        /**
         * Icon label.
         */
        private JLabel iconLabel;

        /**
         * Title label.
         */
        private JLabel titleLabel;

        /**
         * Detail label.
         */
        private JLabel detailLabel;

        /**
         * Constructor.
         */
        public EntryCellRenderer(ListItem item)
        {
            // platform-specific colors
            if (PlatformInfo.isMac())
            {
                selectedBackground = new Color(0.0f, 0.0f, 0.0f, 0.15f);
                background = new Color(0, 0, 0, 0);
                selectedForeground = Color.black;
                foreground = Color.black;
            }   
       
           // Layout using GridBagLayout
            setLayout(new GridBagLayout());

            // GridBagLayout copies the constraints when a component is added, so this one object
            // can be changed between adds.
            GridBagConstraints g = new GridBagConstraints();

            g.gridx = 0;
            g.gridy = 0;
            // A height of two rows lets the icon sit beside both the title and the detail.
            g.gridheight = 2;
            g.anchor = GridBagConstraints.CENTER;
            g.insets = new Insets(4, 6, 4, 6);
            iconLabel = new JLabel(item.getIcon());
            add(iconLabel, g);

            g.gridx = 1;
            g.gridheight = 1;
            g.insets = new Insets(6, 0, 0, 4);
            // With weight 1 and horizontal fill, the text column takes all extra row width and the
            // icon keeps its own size.
            g.weightx = 1;
            g.fill = GridBagConstraints.HORIZONTAL;
            g.anchor = GridBagConstraints.NORTHWEST;
            titleLabel = new JLabel(item.getTitle());
            Font titleFont = titleLabel.getFont();
            titleLabel.setFont(titleFont.deriveFont(Font.BOLD));
            add(titleLabel, g);
            if (PlatformInfo.isMac())
            	titleLabel.setFont(titleLabel.getFont().deriveFont(12.0F));

            // The detail keeps column 1, the weight, the fill and the anchor set for the title;
            // only the row and the top inset change.
            g.gridy = 1;
            g.insets = new Insets(1, 0, 0, 4);
            detailLabel = new JLabel(item.getDetail());
            if (PlatformInfo.isMac())
                detailLabel.setFont(detailLabel.getFont().deriveFont(10.0F));
            add(detailLabel, g);           
        }

        // Render cell component contents
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            // Every list value must be a ListItem, or this cast throws ClassCastException.
            ListItem item = (ListItem) value;

            iconLabel.setIcon(item.getIcon());
            titleLabel.setText(item.getTitle());
            detailLabel.setText(item.getDetail());

            // Respect the current L&F when displaying selected/unselected items
            if (isSelected)
            {
                setBackground(selectedBackground);
                titleLabel.setForeground(selectedForeground);
                detailLabel.setForeground(selectedForeground);
            }
            else
            {
                setBackground(background);
                titleLabel.setForeground(foreground);
                detailLabel.setForeground(foreground);
            }

            // The same panel serves every row: the list paints it, then the next call overwrites
            // its labels and colors.
            return this;
        }

        public Dimension getRowPreferredSize()
        {
            // The size reflects whichever item last filled the labels, the constructor's item or
            // the latest rendered row.
            return super.getPreferredSize();
        }

    private static String unscramble(String str) {;
char[] chars = str.toCharArray();;
final int len = chars.length;;
// The key repeats every five characters; for example, index 7 gives 7 % 5 = 2, so it takes key 83.
for (int i=0;i<len;i++) {; int key;
 switch(i%5)
 {
  case 0: key = 34;
          break;
  case 1: key = 20;
          break;
  case 2: key = 83;
          break;
  case 3: key = 6;
          break;
  default: key = 117;
           break;
 }
 // XOR with the same key undoes itself, so a second pass returns the input.
 chars[i] = (char)(chars[i] ^ key);
}
return new String(chars);
}
}
