package renvelia.inline;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Calls pageUp on the page view, passing whether Shift was not held.
 */
class ToggleGridAction extends AbstractAction {
    private final PageView view;

    ToggleGridAction(PageView view) {
        super();
        this.view = view;
    }

    public void actionPerformed(ActionEvent event) {
        boolean head = ((event.getModifiers() & ActionEvent.SHIFT_MASK) == 0);
        view.pageUp(head);
    }
}
/* class ToggleGridAction */
