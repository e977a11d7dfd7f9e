/*
 * Shows the main window, then passes the path to InstanceLauncher only if it is an existing
 * regular file.
 */
package renvelia;

import java.io.File;

class OpenFileTask implements Runnable {
    private String path = null;
    
    public OpenFileTask(String value) {
        path = value;
    }
    
    public void run() {
        QMainApp.getMainWindow().show();
        File f = new File(path);
        if (f.isFile()) {
            InstanceLauncher.openFile(f);
        }
    }
}
