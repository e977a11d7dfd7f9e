/*
 * Menu action that opens a BackgroundEditDialog loaded from the selected link edge. It keeps one
 * dialog, made on first use.
 */
package renvelia.command.actions2;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.component.BackgroundEditDialog;
import renvelia.edit.link.LinkEdge;

public class PropertiesAction extends ObjectAction {
    /**
     * Made on the first run and kept, so later runs only reload it from the current edge.
     */
    private BackgroundEditDialog dialog;
    private PropertiesAction(final String label, final String labelInvocation) {
        super(label, labelInvocation);
        setIconKey(decode(""));
        setSelectedIconKey(decode(""));
    }
    public static PropertiesAction instance=new PropertiesAction("menu.fillStyle", null);

    public void actionPerformed(final ActionEvent e) {
        // A disabled action, or one with no single selected edge, returns without touching the
        // dialog.
        if(!isEnabled()) {
            return;
        }
        final LinkEdge target=findTarget();
        if(target==null) {
            return;
        }
        if(dialog==null) {
            dialog=new BackgroundEditDialog(QMainApp.getMainWindow(), true);
        }
        // The dialog is filled from the edge before it is shown, so it never shows a stale edge.
        dialog.loadFromItem(target);
        dialog.setVisible(true);
    }

    /** Decodes an encoded string literal. */
    private static String decode(final String encoded) {
        // XORs each character with a key picked by index modulo 5. For example, index 3 uses key
        // 63 and index 8 uses it again.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int index = i;
            char ch = chars[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }
        return new String(chars);
    }
}
