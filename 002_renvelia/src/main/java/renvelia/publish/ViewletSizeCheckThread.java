/*
 * Gathers quota figures for an upload. It logs in with the parent item's link, description and
 * tooltip, fetches the account and totals the sizes of publishable files in the project's temp
 * directory. When the scene was published before, it also asks the server for that viewlet's
 * stored size. An ActivateTask is posted to the Swing event thread from the finally block, and
 * finish then hands either the error or the figures to the QuotaPanel.
 */
package renvelia.publish;

import java.io.File;

import javax.swing.SwingUtilities;

import renvelia.QMainApp;
import renvelia.export2.Scene;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.UndoController;
import renvelia.viewletfarm.QVFUserAccountInfo;
import renvelia.viewletfarm.ViewletFarmClient;

public class ViewletSizeCheckThread
        extends Thread {

    private ViewletItem parent;
    private Exception error;
    private QVFUserAccountInfo account;
    private long localSize;
    private boolean remoteMatches;
    private long remoteSize;
    private final QuotaPanel callback;

    public ViewletSizeCheckThread(QuotaPanel callback, ViewletItem parent) {
        super();
        this.callback = callback;
        this.parent = parent;
    }

    public void run() {
        ViewletFarmClient client = null;
        try {
            // Results are cleared first, so a failure leaves zero sizes and no match.
            localSize = 0;
            remoteMatches = false;
            remoteSize = 0;
            error = null;

            client = new ViewletFarmClient();
            client.login(parent.getLink(),
                    parent.getDescription(),
                    parent.getTooltip());
            account = client.getUserAccount();

            UndoController undoController = QMainApp.getMainWindow().getDocument();

            ScreenshotProject project = undoController.getUndoManager();
            Scene model = undoController.getModel2();

            File baseDir = project.getTempDir();
            File files[] = baseDir.listFiles();

            // Only the top level is listed, not subfolders: two publishable files of 1000 and 500
            // bytes give a localSize of 1500.
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (PublishManager.isPublishableFile(file)) {
                    localSize += file.length();
                }
                if (PublishItem.counter == 0) {
                    continue;
                }
            }

            QPublishedViewletInfo publishedInfo = model.getPublishedInfo();
            if (publishedInfo != null) {
                QPublishedViewletSize viewletSize = null;
                int viewletId = publishedInfo.getViewletId();
                // An id of -1 skips the server query; updateState then receives null and leaves
                // remoteMatches false.
                if (viewletId != -1) {
                    viewletSize = client.getPublishedSize(viewletId);
                }
                updateState(model, viewletSize);
            }
        }
        catch (Exception e) {
            error = e;
        }
        finally {
            try {
                if (client != null) {
                    client.logout();
                }
            }
            catch (Exception ignored) {
            }
            Runnable task = new ActivateTask(this);
            SwingUtilities.invokeLater(task);
        }
    }

    /**
     * Takes the remote size when the published viewlet belongs to this account and file.
     */
    private void updateState(Scene model,
                             QPublishedViewletSize viewletSize) {
        // A null owner or filename is replaced by an empty string, so the equals calls below have
        // a string to compare.
        if (viewletSize != null) {
            if (viewletSize.getOwner() == null) {
                viewletSize.setOwner("");
            }
            if (viewletSize.getFilename() == null) {
                viewletSize.setFilename("");
            }

            String modelName = model.getTemplateName();

            // The remote size is kept only when the stored owner equals the account's email and
            // the stored filename equals the scene's template name; otherwise remoteSize stays 0.
            if (viewletSize.getOwner().equals(account.getEmail())
                    && viewletSize.getFilename().equals(modelName)) {
                remoteMatches = true;
                remoteSize = viewletSize.getSizeBytes();
            }
        }
    }

    public void finish() {
        // When an error is stored, the panel shows it, and updateQuota is skipped when
        // PublishItem.counter is 0.
        if (error != null) {
            callback.showError(error);
            if (PublishItem.counter == 0) {
                return;
            }
        }

        callback.updateQuota(account,
                localSize,
                remoteMatches,
                remoteSize);
    }
}
