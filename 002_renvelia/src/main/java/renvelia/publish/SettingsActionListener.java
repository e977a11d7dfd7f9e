/*
 * On any action event, opens one fixed link through the shared LinkHandler instance; the link text
 * is produced by the decodeString helper.
 */
package renvelia.publish;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lorrodor.common.ui.LinkHandler;

class SettingsActionListener implements ActionListener
{
    private final InfoTextPanel owner;

    SettingsActionListener(final InfoTextPanel owner)
    {
        super();
        this.owner = owner;
    }

    public void actionPerformed(final ActionEvent evt)
    {
        final LinkHandler linkHandler = LinkHandler.getInstance();
        linkHandler.open(decodeString(""));
    }


    /**
     * Returns a same-length copy of the input where each character is XORed with one of five fixed
     * characters picked by index modulo 5 (index 4 uses the fifth). A second pass restores the
     * input.
     */
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 'Y';
                    break;
                case 1:
                    chars[i] ^= 'J';
                    break;
                case 2:
                    chars[i] ^= 'w';
                    break;
                case 3:
                    chars[i] ^= 'l';
                    break;
                default:
                    chars[i] ^= '#';
                    break;
            }
        }
        return new String(chars);
    }

}
