/*
 * Makes the target pages visible. PageItemAction chooses the targets and applies the state, and
 * this subclass answers true. After the change it refreshes the hide-page action so that toggle
 * also reflects the new visibility.
 */
package renvelia.command.action;

import java.awt.event.ActionEvent;

/**
 * Applies the state true to the target pages through PageItemAction.
 */
public class SelectAction extends PageItemAction {

    /**
     * The constructor is private, so this is the only instance; SelectAction and DeselectAction
     * refresh each other through these static fields.
     */
    public static final SelectAction selectAction = new SelectAction("menu.showPage", null);

    private SelectAction(String theName, String theTitle) {
        super(theName, theTitle);
        this.setIconKey(decode(""));
        this.setSelectedIconKey(decode(""));
    }

    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        DeselectAction.deselectAction.refreshState();
    }

    /**
     * The value true is passed to Page.setVisible, and the toggle shows as checked only when every
     * target page is visible.
     */
    protected boolean isTargetState() {
        return true;
    }

    /**
     * XOR-decodes a string constant.
     */
    private static String decode(String s) {
        // Each character is XORed with a key chosen by its index modulo 5.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
