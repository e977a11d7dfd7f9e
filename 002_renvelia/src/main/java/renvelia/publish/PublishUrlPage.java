/*
 * Shows an address in a read-only field inside a titled row, with a copy button and an open-folder
 * button beside it. createContent creates the field and buttons, and createUrlRow lays them out.
 * showViewletUrl later fills the field from a QPublishedViewletInfo. Both button listeners are
 * given this page, and the static getUrlField and getLog accessors expose the field and the logger
 * to same-package code.
 */
package renvelia.publish;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import renvelia.wizard.BaseButton;
import lorrodor.common.i18n.Localizer;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class PublishUrlPage extends BaseButton {

    private static Logger LOG = LogManager.getLogger(decode(""));

    private static final String pageTitle =
        Localizer.getInstance().getString(
            "publish.folder.title");

    private static final String pageDescription =
        Localizer.getInstance().getString(
            "publish.folder.description");

    private static final String urlRowTitle =
        Localizer.getInstance().getString(
            "publish.folder.address");
            
    private static final String copyButtonText =
        Localizer.getInstance().getString(
            "publish.copy");

    private static final String openButtonText =
        Localizer.getInstance().getString(
            "publish.folder.open");

    private JTextField urlField;
    
    private int index;

    public PublishUrlPage(int index) {
        super(pageTitle, pageDescription, true);

        this.index = index;
        // createContent runs in the constructor, so urlField exists before showViewletUrl or any
        // listener touches it.
        getContentPanel().add(createContent(), decode(""));
    }

    protected JComponent createContent() {
        urlField = new JTextField();
        urlField.setEditable(false);
        // The listeners are given the page rather than the field; getUrlField is the static
        // accessor that exposes the field to same-package code.
        final JButton copyButton = new JButton(copyButtonText);
        copyButton.addActionListener(new CopyTextListener(this));
        final JButton openButton = new JButton(openButtonText);
        openButton.addActionListener(new OpenFolderListener(this));

        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(
            createUrlRow(
                urlRowTitle,
                urlField,
                copyButton, openButton
            ),
            constraints
        );

        return panel;
    }

    /**
     * Lays out one row: the field in column 0 takes all the spare width, and the two buttons in
     * columns 1 and 2 keep their preferred size. The field has left and right insets of 10; the
     * buttons drop the left inset but keep 10 on the right. That leaves 10 pixels between the
     * field and the first button and 10 between the buttons, with a 10-pixel bottom inset under
     * every cell.
     */
    protected JPanel createUrlRow(
        String title,
        JTextField url,
        JButton defaultButton, JButton permantButton
    ) {
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets.left = 10;
        constraints.insets.right = 10;
        constraints.insets.bottom = 10;
        panel.add(url, constraints);

        constraints.gridx = 1;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets.left = 0;
        panel.add(defaultButton, constraints);

        constraints.gridx = 2;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets.left = 0;
        panel.add(permantButton, constraints);

        // The titled border wraps the whole row, field and both buttons, under the given title.
        panel.setBorder(new TitledBorder(title));

        return panel;
    }

    public void showViewletUrl(QPublishedViewletInfo info) {
        // Overwrites the field with the info's viewlet URL, so only the latest call's address is
        // shown.
        urlField.setText(info.getViewletUrl());
    }

    static JTextField getUrlField(PublishUrlPage page) {
        return page.urlField;
    }

    static Logger getLog() {
        return LOG;
    }

    // Reverses the XOR encoding of string constants
    private static String decode(String s) {
        // Uses the same five-key cycle with this class's keys. A three-character input uses only
        // keys 97, 47 and 54.
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int index = i;
            char ch = chars[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }
        return new String(chars);
    }
}
