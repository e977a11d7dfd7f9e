package renvelia.ui2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import lorrodor.common.app.DesktopLauncher;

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
        DesktopLauncher.getInstance().launch(target);
    }
}
