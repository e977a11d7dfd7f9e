package renvelia.inline;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Calls moveToFirst on the page view, passing whether Shift was not held.
 */
class ToggleShowAction extends AbstractAction {
    private final PageView view;

    ToggleShowAction(PageView view) {
        super();
        this.view = view;
    }

    public void actionPerformed(ActionEvent event) {
        boolean head = ((event.getModifiers() & ActionEvent.SHIFT_MASK) == 0);
        view.moveToFirst(head);
    }
}
/* class ToggleShowAction */
