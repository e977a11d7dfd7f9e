/*
 * Handles the end of a project-open task whose result is a ResourceLocator or null. Given a
 * locator, it first loads the "profile.xml" item, if present, into a SettingsDocument and makes
 * that the current profile. It then hands the locator to the ProjectFactory singleton, stores the
 * locator's model in the owner's document field, and opens it. A null result shows a warning
 * unless the task was cancelled. The main window's wait state is ended on both the normal and the
 * exception path.
 */
package renvelia.command;

import java.io.InputStream;

import javax.swing.JOptionPane;

import renvelia.QMainApp;
import renvelia.export2.ProjectFactory;
import renvelia.export2.UndoController;
import renvelia.profile.ProfileManager;
import renvelia.profile.SettingsDocument;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.resource.SvgSource;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.util.StringUtils;
import lorrodor.common.util.TaskEvent;
import lorrodor.common.util.TaskListener;

class ProjectLoadHandler implements TaskListener {
    private final DocumentCommand owner;

    public void taskStarted(TaskEvent event) {
    }

    public void taskFinished(TaskEvent event) {
        ProgressMonitor progressTask = event.getTask();
        Object obj = event.getResult();

        try {
            if (obj != null) {
                ResourceLocator zipFile = (ResourceLocator)obj;
                SvgSource settingsSource =
                            zipFile.getItem("profile.xml");
                if (settingsSource != null) {
                    // A missing item or a null stream skips the profile step, and loading
                    // continues with the current profile unchanged.
                    InputStream in = settingsSource.getStream();
                    if (in != null) {
                        try {
                            SettingsDocument profile = new SettingsDocument();
                            profile.load(in);

                            ProfileManager.setCurrent(profile);
                        } finally {
                            // The stream is closed even if parsing throws, and that exception then
                            // reaches the outer catch.
                            in.close();
                        }
                    }
                }

                ProjectFactory factory = ProjectFactory.getInstance();
                factory.setContent(zipFile);

                // The owner's document field is written directly; a null model leaves it null, and
                // nothing is opened.
                owner.document = (UndoController)zipFile.getModel();
                if (owner.document != null) {
                    owner.openDocument(owner.document);
                }
            } else {
                // nothing was loaded; warn unless the task was cancelled
                if (progressTask == null || !progressTask.isCancelled()) {
                    String message = Localizer.getInstance().getString("open.failed");
                    String title = Localizer.getInstance().getString("open.failed.title");
                    DocumentCommand.getLogger().warn(decode(""));

                    JOptionPane.showMessageDialog(QMainApp.getMainWindow(),
                                message, title, JOptionPane.WARNING_MESSAGE);
                }
            }

            QMainApp.getMainWindow().endWait();            
        } catch (Exception ex) {
            ex.printStackTrace(System.out);

            // The wait state is ended before any dialog, so the modal warning does not appear
            // under the wait state.
            QMainApp.getMainWindow().endWait();

            String message = ex.getMessage();
            // A null or empty message skips the dialog and passes the exception to
            // QExceptionManager instead.
            if (!StringUtils.isEmpty(message)) {
                JOptionPane.showMessageDialog(QMainApp.getMainWindow(),
                        message, Localizer.getInstance().getString("open.failed.title")
                                , JOptionPane.WARNING_MESSAGE);
                return;
            }

            QExceptionManager.getInstance().handle(ex);
        }
    }

    private ProjectLoadHandler(DocumentCommand owner) {
        this.owner = owner;
    }

    /**
     * The token argument is ignored, and construction delegates to the private constructor.
     */
    ProjectLoadHandler(DocumentCommand owner, ReleaseToken token) {
        this(owner);
    }

    /**
     * Restores an XOR-masked string constant.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            int mask;
            switch (i % 5) {
                case 0:  mask = 38;  break;
                case 1:  mask = 120; break;
                case 2:  mask = 24;  break;
                case 3:  mask = 4;   break;
                default: mask = 36;  break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars);
    }
}
