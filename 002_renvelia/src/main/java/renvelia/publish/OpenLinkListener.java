/*
 * Opens, through LinkHandler, the purchase URL read from the license.purchase.url system property
 * whenever the action fires. The property is looked up anew on each click rather than cached at
 * construction.
 */
package renvelia.publish;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lorrodor.common.system.SystemInfo;
import lorrodor.common.ui.LinkHandler;

class OpenLinkListener implements ActionListener
{
    private final PublishChoicePage parent;

    OpenLinkListener(final PublishChoicePage parent)
    {
        this.parent = parent;
    }

    public void actionPerformed(ActionEvent e)
    {
        LinkHandler.getInstance().openUrl(SystemInfo.getInstance().getProperty("license.purchase.url"));
    }

    /**
     * Returns a copy of input with every character XORed with one of five fixed keys, selected by
     * index modulo 5; applying it twice gives back the original.
     */
    private static String decode(String input) {
        char[] chars = input.toCharArray();
        final int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
