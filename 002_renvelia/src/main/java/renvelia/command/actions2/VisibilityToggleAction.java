/*
 * Toggle action for the selected edge's end flag. Its title follows the flag: labelOn when the
 * flag is set, labelOff when it is clear. actionPerformed inverts the flag and updates the title,
 * and isSelectedByDefault reports the current flag.
 */
package renvelia.command.actions2;

import java.awt.event.ActionEvent;

import renvelia.edit.link.LinkEdge;
import renvelia.ui3.PaintedButton;
import lorrodor.common.i18n.Localizer;

public class VisibilityToggleAction extends ObjectAction {
    private VisibilityToggleAction(final String label, final String labelInvocation) {
        super(label, labelInvocation);
        setIconKey(decode(""));
        setSelectedIconKey(decode(""));
        // labelOn and labelOff are already loaded here because their static declarations come
        // before instance. With state 0 a set flag keeps labelOn; otherwise labelOff is used.
        if(findTarget().isEndFlag()){
            setTitle(labelOn);
            if(ObjectAction.state==0){
                return;
            }
        }
        setTitle(labelOff);
    }

    /**
     * Both labels are fetched once from Localizer when the class loads.
     */
    private static String labelOff=Localizer.getInstance().getString("menu.endPause");
    private static String labelOn=Localizer.getInstance().getString("menu.endGoOn");

    public static VisibilityToggleAction instance=new VisibilityToggleAction("menu.endPause", null);

    public void actionPerformed(final ActionEvent e) {
        // The new value is the inverse of the current flag. A flag turned on ends with labelOn
        // while state is 0, and in every other case the title becomes labelOff.
        final boolean setTo=!findTarget().isEndFlag();
        findTarget().setEndFlag(setTo);
        if(setTo) {
            setTitle(labelOn);
            if(ObjectAction.state==0) {
                return;
            }
        }
        setTitle(labelOff);
    }

    /**
     * Reports the selected edge's end flag as the initial selected state.
     */
    public boolean isSelectedByDefault() {
        final LinkEdge target=findTarget();
        return target.isEndFlag();
    }

    /**
     * Exposes the PaintedButton built by createMenuComponent.
     */
    public PaintedButton getButton() {
        return createMenuComponent();
    }

    /** Decodes an encoded string literal. */
    private static String decode(final String encoded) {
        // XORs each character with a key picked by index modulo 5. For example, index 2 uses key
        // 67 and index 7 uses it again.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int index = i;
            char ch = chars[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }
        return new String(chars);
    }
}
