/*
 * Runs the exit command's action with a null event; CommandListener queues it on the Swing event
 * thread.
 */
package renvelia;

import renvelia.command.QExitCommand;

class ExitTask implements Runnable {
    private final CommandListener owner;
    
    ExitTask(CommandListener instance) {
        owner = instance;
    }
    
    public void run() {
        QExitCommand.ACTION.actionPerformed(null);
    }
}
