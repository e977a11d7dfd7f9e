/*
 * Presets IconMessagePanel with ViewletItem.ICON and a heading and detail text fetched through
 * Localizer under the "publish.hosting.wait" keys. The static block sets both strings when the
 * class loads, so they are ready before any constructor hands them to the superclass.
 */
package renvelia.publish;

import lorrodor.common.i18n.Localizer;

public class WarningIconPanel extends IconMessagePanel {
    private static final String headingText;
    private static final String detailText;

    public WarningIconPanel() {
        // Every instance shows the same icon and the same two strings.
        super(ViewletItem.ICON, headingText, detailText);
    }

    // Restores a string kept in masked form.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 12;
                    break;
            }
            // Each character is XORed with a key chosen by its position mod 5, so masking and
            // restoring are the same operation.
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars);
    }

    static {
        headingText = Localizer.getInstance().getString("publish.hosting.wait.title");
        detailText = Localizer.getInstance().getString("publish.hosting.wait.text");
    }

}
