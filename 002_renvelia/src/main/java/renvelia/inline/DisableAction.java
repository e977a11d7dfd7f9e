package renvelia.inline;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Disables the Selection panel
 */
class DisableAction extends AbstractAction {

    private final Selection panel;

    DisableAction(Selection panel) {
        super();
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        if (panel.isActive()) {
            panel.setActive(false);
        }
    }
}
/* class DisableAction */
