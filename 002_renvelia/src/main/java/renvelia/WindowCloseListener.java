/*
 * Sends the window-closing event to the same QExitCommand action that the "exit" command uses,
 * with a null event in place of the window event.
 */
package renvelia;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import renvelia.command.QExitCommand;

class WindowCloseListener extends WindowAdapter {
    private final QMainWindow owner;
    
    WindowCloseListener(QMainWindow instance) {
        super();
        owner = instance;
    }
    
    public void windowClosing(WindowEvent e) {
        QExitCommand.ACTION.actionPerformed(null);
    }
}
