/*
 * Copies the current project's temp directory, subfolders included, into a folder named after the
 * project under the parent item's link path, and records the URL of the copied export file. The
 * shared progress monitor from QMainApp.getSettings is reset when the thread is built, sized to
 * the file count, stepped once per copied file and finished with Boolean.TRUE. run stores any
 * exception instead of rethrowing it and then posts a ProjectTaskNotifier to the Swing event
 * thread. The notifier reads the outcome through the static getError and getViewletInfo accessors.
 */
package renvelia.publish;

import java.io.File;

import javax.swing.SwingUtilities;

import renvelia.QMainApp;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.UndoController;
import renvelia.ui.CommonUtils;

import lorrodor.common.util.FileUtils;
import lorrodor.common.util.ProgressMonitor;

class ViewletCopyThread
        extends Thread {

    private UrlItem parent;
    private ScreenshotProject model;
    private QPublishedViewletInfo viewletInfo;
    private ProgressMonitor progress;
    private Exception error;

    /**
     * The project and monitor are taken on the constructing thread, so the copy uses the document
     * that was open when the thread was created.
     */
    public ViewletCopyThread(UrlItem parent) {
        this.parent = parent;

        UndoController ctrl = QMainApp.getMainWindow().getDocument();
        model = ctrl.getUndoManager();

        progress = QMainApp.getSettings();

        progress.reset();
    }

    public void run() {
        try {
            copyViewlet();
        }
        catch (Exception e) {
            error = e;
            String msg = decodeString("");
            PublishManager.getLogger().error(msg, e);
        }
        // The notifier is posted after the catch, so it runs after success and after a caught
        // exception alike.
        Runnable notifier = new ProjectTaskNotifier(this);
        SwingUtilities.invokeLater(notifier);
    }

    private void copyViewlet()
            throws Exception {
        String msg = decodeString("");
        PublishManager.getLogger().debug(msg);

        // Cleared first, so a run that fails before the copy ends leaves no viewlet info.
        viewletInfo = null;

        ScreenshotProject model = this.model;
        File inputDir = model.getTempDir();

        // A link of "/pub" and a project name of "demo" give /pub/demo as the target.
        File outputDir = new File(parent.getLink(), model.getName());

        StringBuffer buf = new StringBuffer();
        msg = decodeString("");
        buf.append(msg);
        buf.append(inputDir);
        PublishManager.getLogger().debug(buf.toString());

        buf = new StringBuffer();
        msg = decodeString("");
        buf.append(msg);
        buf.append(outputDir);
        PublishManager.getLogger().debug(buf.toString());


        try {
            // Old output is removed first so that files dropped from the project do not linger. If
            // deletion throws, the failure is only logged and the copy goes on over whatever
            // remains.
            CommonUtils.deleteRecursively(outputDir);
        }
        catch (Exception ignored) {
            msg = decodeString("");
            PublishManager.getLogger().info(msg + outputDir);
        }

        // Counted before copying so the bar's maximum equals the number of step calls: three
        // top-level files plus a subfolder holding two give 5.
        int numFiles = countFiles(inputDir);

        progress.setMessage(PublishManager.getFirstLabel());

        progress.setValue(0);

        progress.setMinimum(0);
        progress.setMaximum(numFiles);
        progress.setIndeterminate(false);

        progress.start();

        copyDirectory(inputDir, outputDir);

        viewletInfo = new QPublishedViewletInfo();

        File file = new File(outputDir, model.getExportFile().getName());
        // The URL points at the export file's name inside the output folder and is built with
        // File.toURL.
        String url = file.toURL().toString();
        viewletInfo.setViewletUrl(url);

        progress.setMessage(PublishManager.getFourthLabel());
        progress.finish(Boolean.TRUE);
    }

    /**
     * A null result from listFiles, for a non-directory or an I/O error, counts as 0.
     */
    private int countFiles(File dir) {
        int numFiles = 0;

        File files[] = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    numFiles++;
                    if (PublishItem.counter == 0) {
                        continue;
                    }
                }
                if (files[i].isDirectory()) {
                    numFiles += countFiles(files[i]);
                }
            }

        }
        return numFiles;
    }

    private void copyDirectory(File inputDir, File outputDir)
            throws Exception {
        outputDir.mkdirs();

        File files[] = inputDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];

            if (file.isFile()) {
                StringBuffer buf = new StringBuffer();
                String msg = decodeString("");
                buf.append(msg).append(file);
                String msg2 = decodeString("");
                buf.append(msg2).append(outputDir);
                PublishManager.getLogger().debug(buf.toString());
                FileUtils.copyInto(file, outputDir, false, true);

                progress.step();
                if (PublishItem.counter == 0) {
                    continue;
                }
            }

            if (file.isDirectory()) {
                // Subfolders are recreated under the same name and copied recursively, so the temp
                // directory's layout is kept.
                File child = new File(outputDir, file.getName());
                copyDirectory(file, child);
            }
        }

    }

    static Exception getError(ViewletCopyThread thread) {
        return thread.error;
    }

    static QPublishedViewletInfo getViewletInfo(ViewletCopyThread thread) {
        return thread.viewletInfo;
    }

    /**
     * XOR-decodes an obfuscated string literal.
     */
    private static String decodeString(String str) {
        final int LENGTH = 5;
        final int KEYS[] = new int[]{
                    115, 31, 104, 80, 40
                };

        char[] chars = str.toCharArray();
        // Each character is XORed with KEYS[index % LENGTH]. XOR is its own inverse, so running
        // the output through again returns the input.
        char[] result = chars;
        int index = 0;
        for (int length = result.length; index < length; index++) {
            chars[index] = (char) (result[index] ^ KEYS[index % LENGTH]);
        }
        return new String(chars);
    }
}
