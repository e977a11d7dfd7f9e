/*
 * Menu action that opens a ForegroundEditDialog loaded from the selected link edge. The dialog is
 * created on first use and reused after that.
 */
package renvelia.command.actions2;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.component.ForegroundEditDialog;
import renvelia.edit.link.LinkEdge;

public class OptionsAction extends ObjectAction {
    public static OptionsAction instance=new OptionsAction("menu.textStyle", null);

    /**
     * Created lazily on the first run and reused afterwards. It is reloaded from the current edge
     * each time before it is shown.
     */
    private ForegroundEditDialog dialog;

    private OptionsAction(final String label, final String labelInvocation) {
        super(label, labelInvocation);
        setIconKey(decode(""));
        setSelectedIconKey(decode(""));
    }

    public void actionPerformed(final ActionEvent e) {
        // A disabled action, or a selection without an edge, returns before any dialog is created.
        if(!isEnabled()) {
            return;
        }
        final LinkEdge target=findTarget();
        if(target==null) {
            return;
        }
        if(dialog==null) {
            dialog=new ForegroundEditDialog(QMainApp.getMainWindow(), true);
        }
        // Loading comes before setVisible, so the dialog shows the current edge's values.
        dialog.loadFromItem(target);
        dialog.setVisible(true);
    }

    /** Decodes an encoded string literal. */
    private static String decode(final String encoded) {
        // XORs each character with a key picked by index modulo 5. For example, index 1 uses key
        // 35 and index 5 wraps back to 117.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int index = i;
            char ch = chars[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }
        return new String(chars);
    }
}
