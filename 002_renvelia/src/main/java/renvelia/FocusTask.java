package renvelia;

class FocusTask implements Runnable {
    private final ExportDialog mainWindow;
    
    FocusTask(ExportDialog instance) {
        mainWindow = instance;
    }
    
    public void run() {
        ExportDialog.getFocusTarget(mainWindow).requestFocus();
    }
}
