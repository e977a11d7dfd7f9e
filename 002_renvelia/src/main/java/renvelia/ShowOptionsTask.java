package renvelia;

import renvelia.command.options.OptionsCommand;

class ShowOptionsTask implements Runnable {
    private final CommandListener owner;
    
    ShowOptionsTask(CommandListener instance) {
        owner = instance;
    }
    
    public void run() {
        OptionsCommand.ACTION.actionPerformed(null);
    }
}
