/*
 * Copies the style index of the node being edited in PropertyDialogCommand's edit session into the
 * attribute that command supplies, each time the session reports a change.
 */
package renvelia.command.style;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.undo.StateEditable;

import renvelia.border.SelectableNode;
import renvelia.profile.NodeAttribute;

/** Stores the edited node's style value when the editor reports a change. */
class EditStateListener implements ChangeListener {
    private final PropertyDialogCommand command;
    
    EditStateListener(PropertyDialogCommand command) {
        this.command = command;
    }
    
    public void stateChanged(ChangeEvent e) {
        StateEditable editState = command.editor.getNode();
        // Nodes that are not SelectableNode, and a null attribute, leave the stored value
        // untouched.
        if (editState instanceof SelectableNode) {
            SelectableNode node = (SelectableNode) editState;
            NodeAttribute attr = command.createEditState();
            if (attr != null) {
                attr.setValue(new Integer(node.getStyleIndex()));
            }
        }
    }
}
