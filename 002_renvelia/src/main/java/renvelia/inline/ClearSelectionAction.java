package renvelia.inline;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Fires a selection without a point on the page view.
 */
class ClearSelectionAction extends AbstractAction {
    private final PageView view;

    ClearSelectionAction(PageView view) {
        super();
        this.view = view;
    }

    public void actionPerformed(ActionEvent event) {
        view.fireSelectionAt((Point) null, true, false);
    }
}
/* class ClearSelectionAction */
