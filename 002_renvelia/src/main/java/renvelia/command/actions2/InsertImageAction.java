/*
 * Image action that places the loaded image at the end handle of the selected edge. It is enabled
 * only when that edge's end kind is 1.
 */
package renvelia.command.actions2;

import java.awt.event.ActionEvent;

import renvelia.edit.link.LinkEdge;
import renvelia.node.ComponentNode;
import renvelia.ui.CommonUtils;

public class InsertImageAction extends ImageOpenAction {
    /**
     * Declared before instance, so it is already set when the static initializer passes it to the
     * constructor.
     */
    private static String name="clickZone.missImage";

    protected InsertImageAction(final String label, final String labelInvocation) {
        super(label, labelInvocation);
        // Replaces the title set by ImageOpenAction with one built from getName3 and the keystroke
        // text.
        setTitle(getName3()+decode("")+CommonUtils.keyStrokeText(getKeyStroke()));
        setIconKey(decode(""));
        setSelectedIconKey(decode(""));
    }

    public static InsertImageAction instance=new InsertImageAction(name, null);

    public void actionPerformed(final ActionEvent e) {
        super.actionPerformed(e);
    }

    @Override
    public void perform(final ComponentNode componentNode) {
        // Does nothing when no edge was selected at the time actionPerformed ran.
        if(target==null){
            return;
        }
        target.setEndHandleAt(componentNode, 1, false, true);
    }

    @Override
    public void refreshState() {
        super.refreshState();
        final LinkEdge target=findTarget();
        if(target!=null){
            // End kind 1 enables the action while state is 0; other kinds disable it. With no edge
            // selected, the state from super.refreshState is kept.
            if(target.getEndKind()==1){
                setEnabled(true);
                if(ObjectAction.state==0){
                    return;
                }
            }
            setEnabled(false);
        }
    }

    /** Decodes an encoded string literal. */
    private static String decode(final String encoded) {
        // XORs each character with a key chosen by index modulo 5. For example, index 2 uses key
        // 114. A second pass restores the input.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int index = i;
            char ch = chars[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }
        return new String(chars);
    }
}
