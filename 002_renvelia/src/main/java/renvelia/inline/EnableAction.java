/*
 * Ends an edit that is in progress on the InlineTextField by calling stopEditing(true), and does
 * nothing when no edit is active.
 */
package renvelia.inline;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Enables the Selection panel
 */
class EnableAction extends AbstractAction {
    private final InlineTextField panel;

    EnableAction(InlineTextField panel) {
        super();
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        if (panel.isEditing()) {
            panel.stopEditing(true);
        }
    }
}
/* class EnableAction */
