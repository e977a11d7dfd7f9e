/*
 * Runs OptionsCommand.INSTANCE with a null event; CommandListener queues it on the event thread
 * for the "options" command.
 */
package renvelia;

import renvelia.command.tools.OptionsCommand;

class ShowOptionsTask implements Runnable {
    private final CommandListener owner;
    
    ShowOptionsTask(CommandListener instance) {
        owner = instance;
    }
    
    public void run() {
        OptionsCommand.INSTANCE.actionPerformed(null);
    }
}
