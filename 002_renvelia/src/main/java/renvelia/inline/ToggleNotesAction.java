package renvelia.inline;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Calls moveNext on the page view, passing whether Shift was not held.
 */
class ToggleNotesAction extends AbstractAction {
    private final PageView view;

    ToggleNotesAction(PageView view) {
        super();
        this.view = view;
    }

    public void actionPerformed(ActionEvent event) {
        boolean head = ((event.getModifiers() & ActionEvent.SHIFT_MASK) == 0);
        view.moveNext(head);
    }
}
/* class ToggleNotesAction */
