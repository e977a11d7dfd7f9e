/*
 * Ends an edit that is in progress on the InlineTextField by calling stopEditing(false), and does
 * nothing when no edit is active.
 */
package renvelia.inline;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Disables the Selection panel
 */
class DisableAction extends AbstractAction {

    private final InlineTextField panel;

    DisableAction(InlineTextField panel) {
        super();
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        if (panel.isEditing()) {
            panel.stopEditing(false);
        }
    }
}
/* class DisableAction */
