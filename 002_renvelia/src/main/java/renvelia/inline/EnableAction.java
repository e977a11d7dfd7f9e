package renvelia.inline;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Enables the Selection panel
 */
class EnableAction extends AbstractAction {
    private final Selection panel;

    EnableAction(Selection panel) {
        super();
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        if (panel.isActive()) {
            panel.setActive(true);
        }
    }
}
/* class EnableAction */
