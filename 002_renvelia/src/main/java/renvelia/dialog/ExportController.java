/*
 * Runs a sound export for a Scene. It builds ScanOptions, shows the shared ExportDialog, asks for
 * a target folder, then starts a PageSaveTask with its progress routed to the status bar. One
 * shared instance keeps the dialog, folder chooser, progress monitor and status-bar handler; each
 * is created on first use and reused by later exports. As a TaskListener it is told when the
 * monitored task ends, and taskFinished then either cancels the worker or saves the options as
 * preferences.
 */
package renvelia.dialog;

import java.io.File;

import javax.swing.JOptionPane;

import renvelia.QMainApp;
import renvelia.export2.Scene;
import renvelia.ui.DirectoryChooser;
import renvelia.ui.ExtensionFileFilter;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.util.TaskEvent;
import lorrodor.common.util.TaskListener;
import lorrodor.common.i18n.Localizer;

public class ExportController implements TaskListener {

    private static ExportController instance;

    /**
     * Creates the controller on the first call; every later call returns that same object.
     */
    public static ExportController getInstance() {
        if (instance == null) instance = new ExportController();
        return instance;
    }

    private ExportDialog exportDialog;

    private PageSaveTask worker;
    private ProgressMonitor eventManager;
    private SelectionListener settings;

    public DirectoryChooser fileChooser;

    /**
     * With click tracking on, the result is the visibility of the first page alone; with it off,
     * the result is true as soon as any page is visible. No pages gives false. Example: pages
     * visible [false, true] give false with tracking on and true with it off.
     */
    public static boolean anyItemFlagged(Scene scene) {
        boolean max = SettingsDialog.trackClicks;
        for (int i = 0; i < scene.getPageCount(); i++) {
            boolean flag = scene.getPageAt(i).isVisible();
            if (max) return flag;
            else if (flag) return true;
            else if (max) break;
        }
        return false;
    }

    public void startExport(Scene scene) {
        ScanOptions op = new ScanOptions(scene);

        // ScanOptions sets min to 0 and max to childCount - 1, so this test passes exactly when
        // the scene has at least one child. A scene of 3 children gives max 2 and proceeds; an
        // empty scene shows the error dialog instead.
        if (scene.getChildCount() >= 1 &&
            op.getMin() >= 0 &&
            op.getMax() <= (scene.getChildCount() - 1)) {

            if (exportDialog == null)
                exportDialog = new ExportDialog(QMainApp.getMainWindow());

            // The options are loaded before the dialog is shown, so its fields open with the
            // stored preference values.
            exportDialog.loadSettings(op);
            exportDialog.centerOnScreen();
            exportDialog.setVisible(true);

            if (!exportDialog.isCancelled())
                return;

            if (fileChooser == null)
                fileChooser = createFileChooser();
            // The filter is rebuilt on every export because the type held in op can change between
            // runs.
            configureFileChooser(fileChooser, op);

            if (fileChooser.runSave(QMainApp.getMainWindow()) != DirectoryChooser.APPROVE_OPTION)
                return;

            String path = fileChooser.getSelectedFile().getAbsolutePath();

            if (path == null) return;

            File f = new File(path);

            // Creates the chosen folder, including any missing parent folders, when it does not
            // exist yet.
            if (!f.exists()) f.mkdirs();

            // The output folder path travels in op's title, and op is the object handed to
            // PageSaveTask.
            op.setTitle(path);

            // The progress monitor is taken from QMainApp.getSettings() on first use and kept for
            // later exports.
            if (eventManager == null) eventManager = QMainApp.getSettings();
            eventManager.addListener(this);

            PageSaveTask w = new PageSaveTask(op);

            if (settings == null)
                settings = QMainApp.getMainWindow().getStatusBar().getProgressHandler();
            // The status-bar handler is attached before the worker starts, so no progress from the
            // start is missed; taskFinished detaches it again.
            w.addListener(settings);
            // taskFinished reads these values back under the same "task" and "options" keys, so
            // the names must stay identical.
            eventManager.getProperties().setProperty("task", w);
            eventManager.getProperties().setProperty("options", op);

            // The monitor is started before the worker, so it is already running when the worker
            // begins.
            eventManager.start();

            w.start();
        } else {
            JOptionPane.showMessageDialog(null,
                                          Localizer.getInstance().getString(decodeString("")),
                                          Localizer.getInstance().getString(decodeString("")),
                                          JOptionPane.ERROR_MESSAGE);
        }
    }

    public void taskStarted(TaskEvent context) {
    }

    /**
     * Detaches the status-bar handler first. If the monitor reports cancellation, it cancels the
     * worker and returns without saving; otherwise op.reset() writes the chosen options to the
     * preference store for the next export. It relies on startExport having set eventManager and
     * settings.
     */
    public void taskFinished(TaskEvent context) {
        PageSaveTask w = (PageSaveTask)context.getProperty("task");
        ScanOptions op = (ScanOptions)context.getProperty("options");

        w.removeListener(settings);
        if (eventManager.isCancelled()) {
            w.cancel();
            return;
        }
        op.reset();
    }

    private DirectoryChooser createFileChooser() {
        // Builds a chooser that selects folders only, drops the accept-all filter, and takes its
        // title from the localizer.
        DirectoryChooser chooser = new DirectoryChooser(Localizer.getInstance().getString("export.folder.choose"));
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileSelectionMode(DirectoryChooser.DIRECTORIES_ONLY);
        return chooser;
    }

    private void configureFileChooser(DirectoryChooser fc, ScanOptions options) {
        ExtensionFileFilter ff = new ExtensionFileFilter(fc.getFileView());

        // A start of 0 adds the wav extension and description, and a start of 1 adds au. Any other
        // value leaves the filter with no extension, but ScanOptions forces start to 0 or 1, so
        // one of the two cases always runs.
        switch (options.getStart()) {
            case AbstractOptions.TYPE_ALL:
                ff.addExtension(Localizer.getInstance().getString("export.ext.wav"));
                ff.setDescription(Localizer.getInstance().getString("export.filter.wav"));
                if (SettingsDialog.trackClicks) {
                    ff.addExtension(Localizer.getInstance().getString("export.ext.wav"));
                    ff.setDescription(Localizer.getInstance().getString("export.filter.wav"));
                }
                break;
            case AbstractOptions.TYPE_PARTIAL:
                ff.addExtension(Localizer.getInstance().getString("export.ext.au"));
                ff.setDescription(Localizer.getInstance().getString("export.filter.au"));
                break;
        }

        // Existing filters are removed so that only the filter built here is offered.
        fc.resetChoosableFileFilters();
        fc.addChoosableFileFilter(ff);
    }

    /* Decodes the XOR-masked string constants */

    private static String decodeString(String s) {
        char[] c = s.toCharArray();
        int length = c.length;
        // Uses the same position-modulo-5 XOR scheme as the other option classes, with its own
        // five masks; applying it twice gives back the input.
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= 44;
                    break;

                case 1:
                    c[i] ^= 36;
                    break;

                case 2:
                    c[i] ^= 125;
                    break;

                case 3:
                    c[i] ^= 70;
                    break;

                default:
                    c[i] ^= 23;
                    break;
            }
        }
        return new String(c);
    }
}
