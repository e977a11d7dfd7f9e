/*
 * Gives keyboard focus to the component that QMainWindow.getFocusTarget picks for the held window.
 */
package renvelia;

class FocusTask implements Runnable {
    private final QMainWindow mainWindow;
    
    FocusTask(QMainWindow instance) {
        mainWindow = instance;
    }
    
    public void run() {
        QMainWindow.getFocusTarget(mainWindow).requestFocus();
    }
}
