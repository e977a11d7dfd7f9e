/*
 * Builds one shared command toolbar holding two entries from AlignmentActions: center horizontal
 * first, then center vertical. getInstance() creates the instance on the first call. Because the
 * constructor is protected, a subclass can build its own toolbar with another icon and the same
 * two entries.
 */
package renvelia.toolbar;

import javax.swing.ImageIcon;

import renvelia.edit.AlignmentActions;

import lorrodor.common.i18n.Localizer;

public class EditToolButton extends CommandToolBar {
    private static EditToolButton instance = null;

    /**
     accessor to the static singleton instance
     */
    public static EditToolButton getInstance() {
        if (instance == null) {
            instance = new EditToolButton(Localizer.getInstance().getIcon(decodeString("")));
        }
        return instance;
    }

    /**
     constructor
     */
    protected EditToolButton(ImageIcon myIcon) {
        super(myIcon, 1);

        // The horizontal centering entry is added before the vertical one.
        AlignmentActions actions = AlignmentActions.getInstance();
        addComponent(actions.getCenterHorizontalAction()
                .createMenuComponent());
        addComponent(actions.getCenterVerticalAction()
                .createMenuComponent());
    }


    /**
     * Only the CommandToolBar behaviour runs here, because this toolbar keeps no state of its own
     * to reset.
     */
    public void clearActions() {
        super.clearActions();
        // nothing to do
    }

    /**
     * Each character is XORed with one of five keys picked by index modulo 5. The sixth character
     * reuses the first key.
     */
    private static String decodeString(String str){
        char[] array = str.toCharArray();
        for (int i = 0; i < array.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 0x38;
                    break;
                }
                case 1: {
                    key = 0x13;
                    break;
                }
                case 2: {
                    key = 0x7E;
                    break;
                }
                case 3: {
                    key = 0x6D;
                    break;
                }
                default: {
                    key = 0x0F;
                    break;
                }
            }
            array[i] = (char) (array[i] ^ key);
        }
        return new String(array);
    }

}
