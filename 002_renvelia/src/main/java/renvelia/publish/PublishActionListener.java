/*
 * On any action event, opens one fixed link through the shared LinkHandler instance; the link text
 * comes from the decodeString helper.
 */
package renvelia.publish;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lorrodor.common.ui.LinkHandler;

class PublishActionListener implements ActionListener
{
    private final LinkInfoPanel owner;

    PublishActionListener(final LinkInfoPanel owner)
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
     * Builds a same-length copy of the input, XORing each character with one of five fixed
     * characters picked by its index modulo 5; index 6, for example, uses the second. Running it
     * twice returns the original string.
     */
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 'L';
                    break;
                case 1:
                    chars[i] ^= '.';
                    break;
                case 2:
                    chars[i] ^= '\b';
                    break;
                case 3:
                    chars[i] ^= '\f';
                    break;
                default:
                    chars[i] ^= 'p';
                    break;
            }
        }
        return new String(chars);
    }

}
