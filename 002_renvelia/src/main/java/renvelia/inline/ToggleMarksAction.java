package renvelia.inline;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Calls movePrevious on the page view, passing whether Shift was not held.
 */
class ToggleMarksAction extends AbstractAction {
    private final PageView view;

    ToggleMarksAction(PageView view) {
        super();
        this.view = view;
    }

    public void actionPerformed(ActionEvent event) {
        boolean head = ((event.getModifiers() & ActionEvent.SHIFT_MASK) == 0);
        view.movePrevious(head);
    }
}
/* class ToggleMarksAction */
