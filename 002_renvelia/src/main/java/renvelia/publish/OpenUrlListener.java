/*
 * Action listener for a CredentialDialog that opens, through LinkHandler, a link produced by the
 * local decode helper. The dialog reference is stored at construction, and the link is computed on
 * every click.
 */
package renvelia.publish;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lorrodor.common.ui.LinkHandler;

class OpenUrlListener implements ActionListener
{
    private final CredentialDialog owner;

    OpenUrlListener(final CredentialDialog outer)
    {
        owner = outer;
    }

    // Open the link when the user clicks it in the dialogue
    public void actionPerformed(ActionEvent e)
    {
        LinkHandler.getInstance().open(decode(""));
    }

    /**
     * Returns a copy of input with every character XORed with a key chosen by its index modulo 5
     * from five fixed values; the operation undoes itself when repeated.
     */
    private static String decode(String input) {
        char[] chars = input.toCharArray();
        final int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
