/*
 * Dialog that shows a single text area holding QuotaPanel label CC, stretched across the width.
 * The constructor stores the page index in rowIndex before building the content, because
 * buildContent passes rowIndex to UiFactory.createTextArea; building first would pass the default
 * zero instead.
 */
package renvelia.publish;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import renvelia.component.UiFactory;
import renvelia.wizard.BaseButton;

/**
 * Dialog to show basic information message.
 */
class SimpleInfoDialog extends BaseButton
{
    private int rowIndex;
    private final QuotaPanel owner;

    public SimpleInfoDialog(QuotaPanel parent, int pageIndex)
    {
        // The title and label come from QuotaPanel labels A and BB.
        super(QuotaPanel.getLabelA(), QuotaPanel.getLabelBB(), true);
        this.owner = parent;
        rowIndex = pageIndex;
        getContentPanel().add( buildContent(), decode(""));
    }

    protected JComponent buildContent()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // One cell with full weight and horizontal fill, so the text area widens with the dialog.
        panel.add(UiFactory.createTextArea(QuotaPanel.getLabelCC(), rowIndex ), c );

        return panel;
    }

    /**
     * XORs every character with one of five fixed keys selected by index modulo 5 and returns the
     * new string; a second pass restores the input.
     */
    private static String decode(String input) {
        char[] chars = input.toCharArray();
        final int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
