/*
 * Action with a localised title and an icon whose actionPerformed does nothing; its availability
 * comes entirely from QueueAction.
 */
package renvelia.viewletfarm.actions;

import java.awt.event.ActionEvent;

import lorrodor.common.i18n.Localizer;

public class NoOpAction2 extends QueueAction {

    protected NoOpAction2(String propertyPrefix) {
        super(propertyPrefix);
        setTitle(Localizer.getInstance().getString(decode("")));
        setIconKey(decode(""));
    }
    public static NoOpAction2 INSTANCE = new NoOpAction2(decode(""));

    public void actionPerformed(ActionEvent e) {
    }
    private static String decode(String value) {
        // Same scheme as the other actions: each character is XORed with the key entry at its
        // index modulo five.
        char xorKey[] = new char[] { '>', 'L', '\016', 'X', '\f' };
        char ca[] = value.toCharArray();
        for(int i = 0; i < ca.length; i++)
            ca[i] = (char)(ca[i] ^ xorKey[i % xorKey.length]);
        return new String(ca);
    }
}
