package renvelia.dialog;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A row of an options page: an icon on the left, a heading and the row's controls on the right.
 */
public class OptionRow extends JPanel {

    private static final int GAP = 10;

    public OptionRow(String heading, Icon icon, JComponent body) {
        this(boldLabel(heading), icon, body);
    }

    public OptionRow(JComponent heading, Icon icon, JComponent body) {
        super(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 2;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(0, 0, 0, GAP);
        add(new JLabel(icon), gbc);
        gbc.gridx = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 0, 0);
        add(heading, gbc);
        gbc.gridy = 1;
        add(body, gbc);
    }

    /**
     * Horizontal space between the icon and the text of a row.
     */
    public static int getGap() {
        return GAP;
    }

    private static JLabel boldLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        return label;
    }
}
