/*
 * On any action event, opens one fixed link through the shared LinkHandler instance, using text
 * produced by the decodeString helper.
 */
package renvelia.publish;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lorrodor.common.ui.LinkHandler;

class ViewletActionListener implements ActionListener
{
    private final StatusTextPanel owner;

    ViewletActionListener(final StatusTextPanel owner)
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
     * Returns a same-length copy of the input, XORing each character with one of five fixed
     * characters chosen by index modulo 5; for instance index 9 uses the fifth. XORing twice gives
     * back the original.
     */
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= ',';
                    break;
                case 1:
                    chars[i] ^= 24;
                    break;
                case 2:
                    chars[i] ^= '"';
                    break;
                case 3:
                    chars[i] ^= ')';
                    break;
                default:
                    chars[i] ^= 27;
                    break;
            }
        }
        return new String(chars);
    }

}
