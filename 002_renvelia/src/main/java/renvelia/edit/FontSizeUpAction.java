/*
 * An undoable Swing action that keeps an int and, when fired, passes it to its AlignmentActions
 * owner's alignTo method; isAvailable just reports the action's enabled state.
 */
package renvelia.edit;

import java.awt.event.ActionEvent;

import renvelia.command.UndoableAction;

public class FontSizeUpAction extends UndoableAction {
    protected int value;
    private final AlignmentActions owner;

    public FontSizeUpAction(AlignmentActions owner,
                            String name, int value, String iconKey){
        super(name);
        this.owner = owner;
        this.value = value;
        setIconKey(iconKey);
    }
    
    public void actionPerformed(ActionEvent e){
        owner.alignTo(value);
    }

    public boolean isAvailable() {
        return isEnabled();
    }

}
