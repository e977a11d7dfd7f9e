package renvelia.wizard;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One page of a step dialog: a header with title, subtitle and icon above a content panel.
 */
public class BaseButton extends JPanel {

    private JPanel contentPanel;
    private JLabel titleLabel;
    private JLabel subtitleLabel;

    public BaseButton(String title, String subtitle) {
        this(title, subtitle, null, false);
    }

    public BaseButton(String title, String subtitle, boolean compact) {
        this(title, subtitle, null, compact);
    }

    /**
     * @param compact when true the content keeps its preferred height at the top of the page,
     *                otherwise it fills the page
     */
    public BaseButton(String title, String subtitle, Icon icon, boolean compact) {
        super(new BorderLayout(0, 12));
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        JPanel header = new JPanel(new BorderLayout(8, 2));
        titleLabel = new JLabel(title);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        header.add(titleLabel, BorderLayout.NORTH);
        subtitleLabel = new JLabel(subtitle);
        header.add(subtitleLabel, BorderLayout.CENTER);
        if (icon != null) {
            header.add(new JLabel(icon), BorderLayout.EAST);
        }
        add(header, BorderLayout.NORTH);

        // the page holds a single content component
        contentPanel = new JPanel(new GridLayout(1, 1));
        if (compact) {
            JPanel top = new JPanel(new BorderLayout());
            top.add(contentPanel, BorderLayout.NORTH);
            add(top, BorderLayout.CENTER);
        } else {
            add(contentPanel, BorderLayout.CENTER);
        }
    }

    public JPanel getContentPanel() {
        return contentPanel;
    }

    public void setPageTitle(String title) {
        titleLabel.setText(title);
    }

    public void setPageDescription(String subtitle) {
        subtitleLabel.setText(subtitle);
    }

    /**
     * Tells whether the dialog may leave this page.
     */
    public boolean canClose() {
        return true;
    }
}
