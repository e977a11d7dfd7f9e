/*
 * Builds one shared command toolbar whose single entry is the labeled panel of
 * FillColorCommand.instance. getInstance() creates it lazily on the first call. The constructor is
 * protected, so a subclass can reuse the same setup with a different icon.
 */
package renvelia.toolbar;

import javax.swing.ImageIcon;

import renvelia.command.style.FillColorCommand;

import lorrodor.common.i18n.Localizer;

public class ItemToolButton extends CommandToolBar {
    private static ItemToolButton instance = null;

    /**
     accessor to the static singleton instance
     */
    public static ItemToolButton getInstance() {
        if (instance == null) {
            instance = new ItemToolButton(Localizer.getInstance().getIcon(decodeString("")));
        }
        return instance;
    }

    // ---------- non statics

    /**
     constructor
     */
    protected ItemToolButton(ImageIcon icon) {
        super(icon, 1);

        // This toolbar adds a labeled panel, not a menu component from createMenuComponent() as
        // the other toolbars here do.
        addComponent(FillColorCommand.instance.createLabeledPanel());
    }

    /**
     * Only the CommandToolBar reset runs, because this toolbar holds no state of its own.
     */
    public void clearActions() {
        super.clearActions();
        // nothing to do
    }

    /**
     * Each character is XORed with a key that cycles through five values by index modulo 5.
     */
    private static String decodeString(String str){
        char[] array = str.toCharArray();
        for (int i = 0; i < array.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 0x1A;
                    break;
                }
                case 1: {
                    key = 0x4E;
                    break;
                }
                case 2: {
                    key = 0x4B;
                    break;
                }
                case 3: {
                    key = 0x61;
                    break;
                }
                default: {
                    key = 0x49;
                    break;
                }
            }
            array[i] = (char) (array[i] ^ key);
        }
        return new String(array);
    }

}
