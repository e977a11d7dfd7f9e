/*
 * Handles the restart that installs a downloaded update. showMessageAndExit does nothing when the
 * download directory has no files. Otherwise it shows a restart notice, registers one shutdown
 * hook (a BackgroundRunner holding this installer) and fires the exit command. replaceAndRelaunch
 * moves the downloaded update.jar into the application directory and starts it in a new java
 * process. runReplaceAndRelaunch lets other classes in the package call that private step.
 */
package renvelia.sync;

import java.io.File;

import javax.swing.JOptionPane;

import renvelia.QMainApp;
import renvelia.command.QExitCommand;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.util.FileUtils;
import lorrodor.common.util.PlatformInfo;
import lorrodor.common.i18n.Localizer;

public class Installer {

    private static final Logger log = LogManager.getLogger(decode(""));
    private static final String empty = "";
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static Installer instance;


    /**
     * Set only after the notice has been shown the first time, so repeated calls never add a
     * second shutdown hook.
     */
    private boolean exiting = false;


    public static Installer getInstance() {
        if (instance == null) {
            instance = new Installer();
        }
        return instance;
    }

    private Installer() {
        super();
    }

    public boolean isExiting() {
        return exiting;
    }

    public void showMessageAndExit() {
        // An empty download directory means nothing was fetched, so there is no notice and no
        // exit.
        if (FileUtils.containsNoFiles(SyncService.getInstance().getDownloadDir())) {
            return;
        }

        JOptionPane.showMessageDialog(QMainApp.getMainWindow(),
                Localizer.getInstance().getString("update.restart"),
                Localizer.getInstance().getString("update.restart.title"),
                JOptionPane.INFORMATION_MESSAGE);
        if (isExiting()) {
            return;
        }

        exiting = true;
        // The hook runs when the JVM shuts down after the exit command, so the jar is replaced
        // while the running program is going away.
        Runtime.getRuntime().addShutdownHook(new BackgroundRunner(this));

        QExitCommand.ACTION.actionPerformed(null);
    }
    
    /**
     * If there is no new download but an update.jar from an earlier run is already deployed, that
     * jar is still launched.
     */
    private void replaceAndRelaunch() {
        File dir = SyncService.getInstance().getDownloadDir();
        File download = new File(dir, "update.jar");
        File deployed = new File(PlatformInfo.getAppDirectory(), "update.jar");
        if (download.exists()) {
            // The old jar is deleted first because File.renameTo can fail when the target exists
            // on some platforms.
            if (deployed.exists()) {
                deployed.delete();
            }
            download.renameTo(deployed);
        }
        if (deployed.exists()) {
            try {
                String[] commands = {
                    "java", "-jar", deployed.getAbsolutePath()};
                // exec does not wait, so the new process keeps running after this JVM ends; a
                // failure to start is only logged.
                Runtime.getRuntime().exec(commands);
            }
            catch (Exception ex) {
                log.error(decode(""), ex);
            }
        }
    }

    static void runReplaceAndRelaunch(Installer installer) {
        installer.replaceAndRelaunch();
    }

    /**
     * XORs each character with one of five fixed keys, chosen by index mod 5; applying it twice
     * gives back the input.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
