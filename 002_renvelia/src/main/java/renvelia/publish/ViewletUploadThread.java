/*
 * Publishes the current project. It zips the publishable files at the top level of the project's
 * temp directory into a baseName.zip beside them, logs in with the parent item's link, description
 * and tooltip, and uploads the archive with publishViewlet, keeping the returned viewlet info. The
 * shared progress monitor runs from 0 to 100: 0 to 10 covers the zip, 10 to 99 covers the upload
 * through a ProgressUpdater listener, and 100 is set just before finish(Boolean.TRUE).
 * Cancellation is checked between steps and returns early without calling finish. run stores any
 * exception and then posts a BuildTaskNotifier to the Swing event thread.
 */
package renvelia.publish;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.swing.SwingUtilities;

import renvelia.QMainApp;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.UndoController;
import renvelia.viewletfarm.AppException;
import renvelia.viewletfarm.ViewletFarmClient;

import org.apache.soap.SOAPException;
import org.apache.soap.util.mime.ByteArrayDataSource;

import lorrodor.common.net.VFHttpConnectionException;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.util.StreamUtils;

class ViewletUploadThread
        extends Thread {

    private ViewletItem parent;
    private ScreenshotProject model;
    private QPublishedViewletInfo viewletInfo;
    private ProgressMonitor progress;
    private Exception error;

    public ViewletUploadThread(ViewletItem parent) {
        this.parent = parent;

        UndoController ctrl = QMainApp.getMainWindow().getDocument();
        model = ctrl.getUndoManager();

        progress = QMainApp.getSettings();

        progress.reset();
    }

    public void run() {
        try {
            uploadViewlet();
        }
        catch (Exception e) {
            error = e;
            String msg = decodeString("");
            PublishManager.getLogger().error(msg, e);
        }
        Runnable notifier = new BuildTaskNotifier(this);
        SwingUtilities.invokeLater(notifier);
    }

    private void uploadViewlet()
            throws Exception {
        // Cleared first, so a failed or cancelled run leaves no viewlet info for getViewletInfo.
        viewletInfo = null;

        ScreenshotProject model = this.model;

        progress.setMessage(PublishManager.getFifthLabel());

        progress.setValue(0);

        progress.setMinimum(0);
        progress.setMaximum(100);
        progress.setIndeterminate(false);

        progress.start();

        File baseDir = model.getTempDir();

        StringBuffer buffer = new StringBuffer();
        buffer.append(model.getBaseName());
        String extension = ".zip";
        buffer.append(extension);
        String baseName = buffer.toString();
        // A base name of demo gives demo.zip inside the temp directory. The archive is created
        // before the directory is listed, so it is itself among the listed files;
        // isPublishableFile decides whether it is added.
        File zipFile = new File(baseDir, baseName);

        InputStream is = null;
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile));

            File files[] = baseDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (PublishManager.isPublishableFile(file)) {
                    // Entries use the bare file name, so the archive has no folders.
                    ZipEntry ze = new ZipEntry(file.getName());
                    is = new FileInputStream(file);
                    zos.putNextEntry(ze);
                    StreamUtils.copy(is, zos);
                    zos.closeEntry();
                    // Each input is closed once copied, and the finally block closes one left open
                    // if a copy throws.
                    if (is != null) {
                        is.close();
                    }
                    is = null;
                }

                if (progress.isCancelled()) {
                    return;
                }
                float div = files.length;
                // Scaled to the first tenth of the bar over all listed files, publishable or not:
                // with 4 files, i = 1 gives (int) (10 * 2 / 4.0) = 5.
                int percent = (int) (10F * ((i + 1F) / div));

                progress.setValue(percent);

                if (PublishItem.counter == 0) {
                    continue;
                }
            }

            // This line is also reached with an empty directory, where the loop never runs.
            progress.setValue(10);
        }
        finally {
            StreamUtils.closeQuietly(is);
            StreamUtils.closeQuietly(zos);
        }

        boolean cancelled = progress.isCancelled();
        if (cancelled) {
            return;
        }

        // Built with 10 and 99, the values the bar holds just before and just after the upload.
        ProgressUpdater updater = new ProgressUpdater(progress, 10, 99);

        ViewletFarmClient client = null;
        FileInputStream fis = null;
        try {
            progress.setMessage(PublishManager.getSecondLabel());

            client = new ViewletFarmClient();

            client.login(parent.getLink(),
                    parent.getDescription(),
                    parent.getTooltip());

            if (progress.isCancelled()) {
                return;
            }

            fis = new FileInputStream(zipFile);

            String mimeType = "application/zip";

            StringBuffer logStr = new StringBuffer();
            logStr.append(decodeString(""));
            logStr.append(mimeType);
            PublishManager.getLogger().info(logStr.toString());
            ByteArrayDataSource bads = new ByteArrayDataSource(fis,
                    mimeType);
            DataHandler handler = new DataHandler(bads);

            // The file stream is closed as soon as the DataHandler exists; the upload goes through
            // the data source, not through fis.
            StreamUtils.closeQuietly(fis);
            fis = null;

            try {
                // The listener is attached only around the publish call, and the finally block
                // removes it again in case publishViewlet throws.
                client.getContext().addProgressListener(updater);

                viewletInfo = client.publishViewlet(handler);

                client.getContext().removeProgressListener(updater);
            }
            catch (AppException e) {
                boolean checkConnection = e.getCause() instanceof SOAPException
                        && ((SOAPException) e.getCause()).getTargetException() instanceof VFHttpConnectionException;

                // A lost HTTP connection is only logged; other failures are rethrown.
                if (checkConnection) {
                    PublishManager.getLogger().info(decodeString(""));
                    if (PublishItem.counter != 0) {
                        throw e;
                    }
                }
                else {
                    throw e;
                }
            }

            if (progress.isCancelled()) {
                return;
            }
            // 99 marks the upload as done; 100 waits until after logout and one last cancellation
            // check.
            progress.setValue(99);
        }
        finally {
            try {
                if (client != null) {
                    client.getContext().removeProgressListener(updater);
                    client.logout();
                }
            }
            catch (Exception e) {
                // A failure while detaching the listener or logging out is only logged, so it does
                // not replace the upload's own outcome.
                PublishManager.getLogger().error(e);
            }
            StreamUtils.closeQuietly(fis);
        }

        if (progress.isCancelled()) {
            return;
        }
        progress.setMessage(PublishManager.getFourthLabel());
        progress.setValue(100);
        progress.finish(Boolean.TRUE);
    }

    static Exception getError(ViewletUploadThread thread) {
        return thread.error;
    }

    static QPublishedViewletInfo getViewletInfo(ViewletUploadThread thread) {
        return thread.viewletInfo;
    }

    /**
     * XOR-decodes an obfuscated string literal.
     */
    private static String decodeString(String str) {
        final int LENGTH = 5;
        final int KEYS[] = new int[]{
                    7, 2, 80, 74, 92
                };

        char[] chars = str.toCharArray();
        char[] result = chars;
        int index = 0;
        // Each character is XORed with KEYS[index % LENGTH], cycling through the five keys, so
        // index 5 reuses KEYS[0].
        for (int length = result.length; index < length; index++) {
            chars[index] = (char) (result[index] ^ KEYS[index % LENGTH]);
        }
        return new String(chars);
    }
}
