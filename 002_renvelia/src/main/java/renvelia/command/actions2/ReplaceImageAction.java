/*
 * Image action that places the loaded image at the start handle of the selected edge. It is
 * enabled only when that edge's start kind is 1. Its constructor may also raise the shared
 * UndoableAction.buttonCount.
 */
package renvelia.command.actions2;

import java.awt.event.ActionEvent;

import renvelia.command.UndoableAction;
import renvelia.edit.link.LinkEdge;
import renvelia.node.ComponentNode;
import renvelia.ui.CommonUtils;

public class ReplaceImageAction extends ImageOpenAction {
    /**
     * Declared before instance, so the label is set when the constructor runs during static
     * initialization.
     */
    private static String name="clickZone.hitImage";
    public static ReplaceImageAction instance=new ReplaceImageAction(name, null);

    protected ReplaceImageAction(final String label, final String labelInvocation) {
        super(label, labelInvocation);
        // When state is nonzero, UndoableAction.buttonCount rises by one after the title and icons
        // are set.
        int state=ObjectAction.state;
        setTitle(getName3()+decode("")+CommonUtils.keyStrokeText(getKeyStroke()));
        setIconKey(decode(""));
        setSelectedIconKey(decode(""));
        if(state!=0){
            int counter=UndoableAction.buttonCount;
            counter++;
            UndoableAction.buttonCount=counter;
        }
    }

    public void actionPerformed(final ActionEvent e) {
        super.actionPerformed(e);
    }

    @Override
    public void perform(final ComponentNode componentNode) {
        // With no edge selected when actionPerformed ran, nothing is changed.
        if(target==null){
            return;
        }
        target.setStartHandleAt(componentNode, 1, false, true);
    }

    @Override
    public void refreshState() {
        super.refreshState();
        final LinkEdge target=findTarget();
        if(target!=null){
            // Start kind 1 enables the action while state is 0; any other kind disables it. With
            // no edge selected, super.refreshState decides.
            if(target.getStartKind()==1){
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
        // XORs each character with a key chosen by index modulo 5. For example, index 0 uses 102
        // and index 5 uses 102 again.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int index = i;
            char ch = chars[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }
        return new String(chars);
    }
}
