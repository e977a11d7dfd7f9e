/*
 * Shows the main window; CommandListener queues it on the event thread for the "show" command.
 */
package renvelia;

class ShowWindowTask implements Runnable {
    private final CommandListener owner;
    
    ShowWindowTask(CommandListener instance) {
        owner = instance;
    }
    
    public void run() {
        QMainApp.getMainWindow().show();
    }
}
