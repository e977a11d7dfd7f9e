package renvelia.inline;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Calls moveToLast on the page view, passing whether Shift was not held.
 */
class ToggleLockAction extends AbstractAction {
    private final PageView view;

    ToggleLockAction(PageView view) {
        super();
        this.view = view;
    }

    public void actionPerformed(ActionEvent event) {
        boolean head = ((event.getModifiers() & ActionEvent.SHIFT_MASK) == 0);
        view.moveToLast(head);
    }
}
/* class ToggleLockAction */
