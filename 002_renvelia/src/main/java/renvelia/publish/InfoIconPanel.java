/*
 * Presets IconMessagePanel with ViewletItem.ICON and a title and body fetched through Localizer
 * under the "publish.hosting.info" keys. The static block fills both strings when the class loads,
 * before any constructor passes them to the superclass.
 */
package renvelia.publish;

import lorrodor.common.i18n.Localizer;

public class InfoIconPanel extends IconMessagePanel {
    private static final String titleText;
    private static final String bodyText;

    public InfoIconPanel() {
        // Every instance shows the same icon and the same two strings.
        super(ViewletItem.ICON, titleText, bodyText);
    }

    // Restores a string kept in masked form.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 113;
                    break;
            }
            // XOR with a key that repeats every five positions, so one pass masks and a second
            // pass restores.
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars);
    }

    static {
        titleText = Localizer.getInstance().getString("publish.hosting.info.title");
        bodyText = Localizer.getInstance().getString("publish.hosting.info.text");
    }

}
