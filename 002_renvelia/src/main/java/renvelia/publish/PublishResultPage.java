/*
 * Shows a single read-only text field below a heading area that UiFactory.createTextArea builds
 * from a localized title and the constructor's index. showContent copies a ViewletOptionsItem's
 * URL into that field. The field is created by createContent in the constructor, so showContent is
 * usable on any constructed page.
 */
package renvelia.publish;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renvelia.component.UiFactory;
import renvelia.wizard.BaseButton;
import lorrodor.common.i18n.Localizer;

public class PublishResultPage extends BaseButton {
    private static final String pageTitle =
        Localizer.getInstance().getString("publish.ftp.title");

    private static final String pageDescription =
        Localizer.getInstance().getString("publish.ftp.description");

    private static final String urlRowTitle =
        Localizer.getInstance().getString("publish.ftp.server");
            
    /**
     * This value is passed unchanged to UiFactory.createTextArea as its second argument.
     */
    private int index;

    private JTextField urlField;
    
    public PublishResultPage(int index) {
        super(pageTitle, pageDescription, true);
        this.index = index;
        getContentPanel().add(createContent(), decode(""));
    }

    protected JComponent createContent() {
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(UiFactory.createTextArea(urlRowTitle, index), constraints);

        constraints.gridy++;
        constraints.insets.top = UiFactory.getSmallGap().height;
        // The field is read-only, so the URL can be selected but not typed over.
        urlField = new JTextField();
        urlField.setEditable(false);
        panel.add(urlField, constraints);

        return panel;
    }

    public void showContent(ViewletOptionsItem item) {
        // Replaces any earlier text in the field with the item's URL.
        urlField.setText(item.getUrl());
    }

    // Reverses the XOR encoding of string constants
    private static String decode(String s) {
        // Each character is XORed with one of five keys chosen by index modulo 5; index 5 wraps
        // back to key 76.
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int index = i;
            char ch = chars[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }
        return new String(chars);
    }
}
