package renvelia.ui2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import lorrodor.common.selection.Selection;

/**
 * <B>PURPOSE: </B>Listener that passes its target to the selection when clicked.
 */
class CommandClickListener extends MouseAdapter {

    private String target;

    /**
     * <B>PURPOSE: </B>Cons CommandClickListener.
     */
    public CommandClickListener(String target) {
        this.target = target;
    }

    public void mouseClicked(MouseEvent event) {
        Selection.getInstance().select(target);
    }
}
