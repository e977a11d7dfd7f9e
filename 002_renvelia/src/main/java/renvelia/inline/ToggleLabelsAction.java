package renvelia.inline;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Calls pageDown on the page view, passing whether Shift was not held.
 */
class ToggleLabelsAction extends AbstractAction {
    private final PageView view;

    ToggleLabelsAction(PageView view) {
        super();
        this.view = view;
    }

    public void actionPerformed(ActionEvent event) {
        boolean head = ((event.getModifiers() & ActionEvent.SHIFT_MASK) == 0);
        view.pageDown(head);
    }
}
/* class ToggleLabelsAction */
