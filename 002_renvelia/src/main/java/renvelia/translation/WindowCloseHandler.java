/*
 * Forwards the frame's window-closing event to its saveAction with a null event, because the frame
 * disables default close handling.
 */
package renvelia.translation;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseHandler extends WindowAdapter {

    private final QTranslator owner;

    WindowCloseHandler(final QTranslator owner) {
        this.owner = owner;
    }

    public void windowClosing(final WindowEvent ev) {
        QTranslator.getSaveAction(this.owner).actionPerformed(null);
    }
}
