/*
 * An undoable Swing action that keeps an int and, when fired, passes it to its AlignmentActions
 * owner's centerOn method; isAvailable just reports the action's enabled state.
 */
package renvelia.edit;

import java.awt.event.ActionEvent;

import renvelia.command.UndoableAction;

public class FontSizeSetAction extends UndoableAction {
    protected int value;
    private final AlignmentActions owner;

    public FontSizeSetAction(AlignmentActions owner,
                             String name, int value, String iconKey){
        super(name);
        this.owner = owner;
        this.value = value;
        setIconKey(iconKey);
    }
    
    public void actionPerformed(ActionEvent e){
        owner.centerOn(value);
    }

    public boolean isAvailable() {
        return isEnabled();
    }
}
