/*
 * Downloads a task's SyncNodes on one background worker thread into a download directory, then
 * checks each file's size and CRC. Progress goes out as ProgressEvents through ProgressDispatcher
 * on the Swing event thread. State 1 marks the start, state 2 carries a path and byte counts,
 * state 3 marks success, and state 0 carries an error message. start and startWithDirs store the
 * task and directories before starting the thread. While worker is non-null, further starts are
 * ignored. After a failure or cancel, the download directory is deleted. confirmAndUpdate ties a
 * modal progress dialog to the Installer restart.
 */
package renvelia.sync;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Vector;

import javax.swing.SwingUtilities;

import renvelia.QMainApp;
import renvelia.ui.CommonUtils;
import renvelia.ui.TextDialog;
import lorrodor.common.util.FileUtils;
import lorrodor.common.util.PlatformInfo;
import lorrodor.common.i18n.Localizer;

/**
 * The SyncService class manages the synchronization of the updater-related
 * files from online to local machine.
 */
public class SyncService
        implements Runnable {

    private static SyncService instance;


    /**
     * Only filled through addListener, so each element can be cast to SyncListener in
     * notifyListeners.
     */
    private Vector listeners = new Vector();

    private NodeArrayHolder task;
    /**
     * Written by cancel() from another thread and read by the worker only between files. It is
     * also set on any failure so the finally block removes partial downloads.
     */
    private boolean cancelled = false;

    /**
     * Non-null from startWithDirs until the very end of run; isRunning depends on this.
     */
    private Thread worker;
    private File stagingDir;
    private File targetDir;
    private File downloadDir;


    public static SyncService getInstance() {
        if (instance == null) {
            instance = new SyncService();
        }
        return instance;
    }

    private SyncService() {
        super();
    }

    public void addListener(SyncListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SyncListener listener) {
        listeners.remove(listener);
    }

    /**
     * Iterates by index over the live vector. When UpdateChecker.stopRequested is set, delivery
     * stops after the first listener.
     */
    private void notifyListeners(ProgressEvent event) {
        for (int i = 0; i < listeners.size(); i++) {
            SyncListener listener = (SyncListener)(listeners.elementAt(i));
            listener.onUpdate(event);
            if (UpdateChecker.stopRequested) {
                return;
            }
        }
    }

    private void postProgress(ProgressEvent event) {
        // Listeners are notified on the Swing event thread.
        SwingUtilities.invokeLater(new ProgressDispatcher(this, event));
    }


    public boolean isRunning() {
        return worker != null;
    }

    public void cancel() {
        cancelled = true;
    }


    /**
     * Ignored while a download runs. With items, a modal progress dialog is shown, and a true
     * result leads to the restart notice. The method then returns unless
     * UpdateChecker.stopRequested is set. With no items, or in that case, holder.getValue() is
     * shown as release notes.
     */
    public void confirmAndUpdate(NamedNodeArray holder) {
        if (isRunning()) {
            return;
        }

        if (holder.getItems() != null
                && holder.getItems().length != 0) {
            ProgressDialog dialog = new ProgressDialog(QMainApp.getMainWindow(),
                    true, holder);
            if (dialog.showModal()) {
                Installer.getInstance().showMessageAndExit();
            }
            if (!UpdateChecker.stopRequested) {
                return;
            }
        }

        TextDialog dialog = new TextDialog(QMainApp.getMainWindow(),
                Localizer.getInstance().getString("update.notes"),
                holder.getValue(), true);
        dialog.setVisible(true);
    }

    public void start(NodeArrayHolder task) {
        startWithDirs(task, null, null);
    }

    public void startWithDirs(NodeArrayHolder task, File targetDir,
            File downloadDir) {
        if (isRunning()) {
            return;
        }

        this.task = task;
        this.targetDir = targetDir;
        this.downloadDir = downloadDir;
        // worker is assigned before the thread starts, so isRunning is already true when this
        // method returns.
        worker = new Thread(this);
        worker.start();
    }

    public void run() {
        // The flag is read once per run. When it is true, each loop below handles only the first
        // node.
        boolean stopFlag = UpdateChecker.stopRequested;

        SyncNode[] nodes = task.getItems();
        // An empty or missing node list ends the run without any event and frees the service for
        // the next start.
        if (nodes == null || nodes.length == 0) {
            worker = null;
            return;
        }

        cancelled = false;
        postProgress(new ProgressEvent(this, 1));

        // The null directories passed by start fall back to "update" and "download" under the
        // application directory.
        if (targetDir == null) {
            targetDir = getTargetDir();
        }
        if (downloadDir == null) {
            downloadDir = getDownloadDir();
        }

        InputStream input = null;
        OutputStream output = null;
        try {
            // Both directories are cleared first, so files from an earlier run never mix with this
            // one.
            if (targetDir != null && targetDir.exists()) {
                CommonUtils.deleteRecursively(targetDir);
            }
            if (downloadDir != null && downloadDir.exists()) {
                CommonUtils.deleteRecursively(downloadDir);
            }

            int i;
            long bytesTotal = 0;
            // Sums the declared sizes; for example, nodes of 1000 and 500 bytes give 1500. The
            // first state-2 event reports 0 of 1500 with an empty path.
            for (i = 0; i < nodes.length; i++) {
                bytesTotal += nodes[i].getSize();
                if (stopFlag) {
                    break;
                }
            }
            long bytesTransfered = 0;
            postProgress(new ProgressEvent(this,
                    2, "",
                    bytesTotal, bytesTransfered));


            for (i = 0; i < nodes.length; i++) {
                // Cancel is checked only between files. The return still passes through finally,
                // which deletes the download directory because cancelled is true.
                if (cancelled) {
                    if (stopFlag) {
                        break;
                    }
                    else {
                        return;
                    }
                }

                SyncNode node = nodes[i];
                byte[] buffer = new byte[16384];
                input = new URL(node.getUrl()).openStream();
                String relativePath = node.getPath();
                // Each node's path is relative to the download directory; missing parent folders
                // are created first.
                File file = new File(downloadDir, relativePath);
                File parentDir = file.getParentFile();
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }
                output = new FileOutputStream(file);

                postProgress(new ProgressEvent(this,
                        2, node.getPath(),
                        bytesTotal, bytesTransfered));

                // Each read of up to 16384 bytes adds to the running total and posts an event. A
                // 1500-byte file therefore ends at 1500 of 1500 if its size was declared
                // correctly.
                int count;
                do {
                    count = input.read(buffer);
                    if (count > 0) {
                        output.write(buffer, 0, count);
                        bytesTransfered += count;
                        postProgress(new ProgressEvent(this,
                                2, node.getPath(),
                                bytesTotal, bytesTransfered));
                    }

                    if (stopFlag) {
                        break;
                    }
                }
                while (count > 0);

                input.close();
                output.flush();
                output.close();

                if (stopFlag) {
                    break;
                }
            }

            try {
                Thread.sleep(1000);
            }
            catch (Exception ignore) {
            }


            for (i = 0; i < nodes.length; i++) {
                SyncNode node = nodes[i];
                File file = new File(downloadDir, node.getPath());

                // The timestamp is set from the node's date before the checks. A missing file, a
                // wrong length or a CRC mismatch throws with the node's path, which ends as a
                // state-0 event and a deleted download.
                file.setLastModified(node.getDate().getTime());
                long localChecksum = FileUtils.computeFileCrc(file);

                boolean exists = file.exists();
                if (!exists
                        || node.getSize() != file.length()
                        || node.getChecksum() != localChecksum) {
                    throw new Exception(node.getPath()
                            + decode(""));
                }

                if (stopFlag) {
                    break;
                }
            }

            // Success is reported only after every file has been verified.
            postProgress(new ProgressEvent(this, 3));
        }
        catch (Exception e) {
            // Marking the run as cancelled makes the finally block delete the incomplete download;
            // listeners get the exception's message.
            cancelled = true;
            e.printStackTrace();
            postProgress(new ProgressEvent(this, 0,
                    e.getMessage()));
        }
        finally {
            // Closes streams left open when a transfer fails partway; errors while closing are
            // ignored.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            }
            catch (Exception ignore) {
            }

            // downloadDir is always non-null here because run fills it before any step that can
            // throw.
            if (cancelled && downloadDir.exists()) {
                try {
                    Thread.sleep(1000);
                }
                catch (Exception ignore) {
                }
                CommonUtils.deleteRecursively(downloadDir);
            }
            // Cleared last, so a new start cannot begin while the cleanup is still running.
            worker = null;
        }
    }

    private File defaultDirectory() {
        return PlatformInfo.getAppDirectory();
    }
    
    /**
     * Defaults to "update" under the application directory. The getter stores that default in the
     * field, so later runs reuse it unless startWithDirs sets another.
     */
    public File getTargetDir() {
        if (targetDir == null) {
            targetDir = new File(
                    defaultDirectory(),
                    "update");
        }
        return targetDir;
    }

    public File getDownloadDir() {
        if (downloadDir == null) {
            downloadDir = new File(
                    defaultDirectory(),
                    "download");
        }
        return downloadDir;
    }

    /**
     * A package-level bridge that lets ProgressDispatcher reach the private notifyListeners.
     */
    static void forwardProgress(SyncService service, ProgressEvent event) {
        service.notifyListeners(event);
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
                    key = 69;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
