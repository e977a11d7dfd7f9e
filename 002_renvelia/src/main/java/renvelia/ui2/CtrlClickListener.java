package renvelia.ui2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * <B>PURPOSE: </B>Show a dialog when someone does control-click.
 */
class CtrlClickListener extends MouseAdapter {
    private final HomePanel component;

    /**
     * <B>PURPOSE: </B>Cons a CtrlClickListener.
     */
    CtrlClickListener(HomePanel component) {
        this.component = component;
    }

    public void mouseClicked(MouseEvent event) {
        if (event.isControlDown()) {
            AboutDialog2.showDialog(SwingUtilities.getWindowAncestor(component));
        }
    }
}
