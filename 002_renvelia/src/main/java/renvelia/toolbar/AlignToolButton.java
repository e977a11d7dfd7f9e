/*
 * Builds one shared command toolbar whose only entry is the menu component of EditAction.INSTANCE,
 * with an icon looked up through the Localizer. The instance is created on the first getInstance()
 * call and the same object is returned afterwards.
 */
package renvelia.toolbar;

import javax.swing.ImageIcon;

import renvelia.command.actions2.EditAction;

import lorrodor.common.i18n.Localizer;

public class AlignToolButton extends CommandToolBar {
    private static AlignToolButton instance = null;

    /**
     accessor to the static singleton instance
     */
    public static AlignToolButton getInstance() {
        // Lazy creation: the icon lookup, the constructor and the EditAction component all run on
        // the first call only.
        if (instance == null) {
            instance = new AlignToolButton(Localizer.getInstance().getIcon(decodeString("")));
        }
        return instance;
    }

    // ---------- non statics

    /**
     constructor
     */
    private AlignToolButton(ImageIcon icon) {
        // The icon and the value 1 go to CommandToolBar before any component is added.
        super(icon, 1);

        addComponent(EditAction.INSTANCE.createMenuComponent());
    }

    /**
     * XORs each character with one of five keys chosen by its index modulo 5, so the key sequence
     * repeats every five characters.
     */
    private static String decodeString(String str){
        char[] array = str.toCharArray();
        for (int i = 0; i < array.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 0x4A;
                    break;
                }
                case 1: {
                    key = 0x51;
                    break;
                }
                case 2: {
                    key = 0x56;
                    break;
                }
                case 3: {
                    key = 0x76;
                    break;
                }
                default: {
                    key = 0x2A;
                    break;
                }
            }
            array[i] = (char) (array[i] ^ key);
        }
        return new String(array);
    }

}
