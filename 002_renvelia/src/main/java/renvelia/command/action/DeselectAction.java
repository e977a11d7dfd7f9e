/*
 * Hides the target pages. PageItemAction supplies the targets and the loop that applies the state,
 * and this subclass only answers false as that state. After the base method runs, it refreshes the
 * show-page action so that toggle also reflects the new visibility.
 */
package renvelia.command.action;

import java.awt.event.ActionEvent;

/**
 * Applies the state false to the target pages through PageItemAction.
 */
public class DeselectAction extends PageItemAction {

    // Instance of a defined action
    public static final DeselectAction deselectAction = new DeselectAction("menu.hidePage",
        null);

    /**
     * Private constructor.
     */
    private DeselectAction(String theName, String theTitle) {
        super(theName, theTitle);
        this.setIconKey(decode(""));
        this.setSelectedIconKey(decode(""));
    }

    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        // This runs after the pages have been hidden, so SelectAction computes its state from the
        // updated visibility.
        SelectAction.selectAction.refreshState();
    }

    protected boolean isTargetState() {
        // The value false is passed to Page.setVisible. The base class shows this toggle as
        // checked only when every target page is already hidden.
        return false;
    }

    /**
     * XOR-decodes a string constant.
     */
    private static String decode(String s) {
        // Each character is XORed with a key picked by its index modulo 5, so the result has the
        // same length as the input.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
