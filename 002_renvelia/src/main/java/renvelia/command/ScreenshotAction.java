/*
 * Captures screenshots and turns them into a document. actionPerformed calls confirm when the
 * action is enabled, and execute opens a modal ExtendedScreenshotDialog that writes to a temp file
 * and reports back through onCaptureComplete. The dialog's mode index picks one of three builders:
 * the captured screenshot document, a batch of result images rendered into pages by a PageBuilder
 * thread, or a single empty padded page. Each builder reports through the shared ProgressMonitor.
 * taskFinished then makes the resulting ResourceLocator the factory's content, embedding a
 * non-default profile as "profile.xml".
 */
package renvelia.command;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import renvelia.QMainApp;
import renvelia.events.CaptureListener;
import renvelia.events.CaptureEvent;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.profile.SettingsDocument;
import renvelia.capture.ExtendedScreenshotDialog;
import renvelia.screenshot.QScreenshotCenter;
import renvelia.screenshot.QScreenshotManager;
import renvelia.export2.Document2;
import renvelia.export2.Page;
import renvelia.export2.ProjectFactory;
import renvelia.export2.Scene;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.UndoController;

import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.util.TaskEvent;
import lorrodor.common.util.TaskListener;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.resource.ResourceLocator;

public class ScreenshotAction extends ConfirmableAction implements ComponentListener, CaptureListener, TaskListener
{
    private static final String label;
    public static ScreenshotAction instance;

    /**
     * Private so that only the static instance exists; the constructor also sets the normal and
     * selected icon keys.
     */
    private ScreenshotAction(final String name, final String description) {
        super(name, description);
        this.setIconKey(decode8(""));
        this.setSelectedIconKey(decode8(""));
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        if (this.isEnabled()) {
            this.confirm();
        }
    }

    public void execute() {
        QMainApp.getMainWindow().setDocument(QMainApp.getMainWindow().getDocument());
        // getTempFile(true) supplies the path the dialog captures into.
        final String absolutePath = QScreenshotManager.getInstance().getTempFile(true).getAbsolutePath();
        final ExtendedScreenshotDialog extendedScreenshotDialog = new ExtendedScreenshotDialog(QMainApp.getMainWindow(), true, absolutePath);
        // Close operation 0 is set here; the dialog is disposed in onCaptureComplete's finally
        // block instead.
        extendedScreenshotDialog.setDefaultCloseOperation(0);
        extendedScreenshotDialog.setListener(this);
        extendedScreenshotDialog.setVisible(true);
    }

    /**
     * Shows cursor 3 while the chosen builder runs. The finally block restores the cursor,
     * detaches this listener and disposes the dialog even when a builder throws or the dialog was
     * not accepted.
     */
    public void onCaptureComplete(final CaptureEvent selectable) {
        int n = ScreenshotAction.flag;
        final ExtendedScreenshotDialog extendedScreenshotDialog = (ExtendedScreenshotDialog)selectable.getSource();
        try {
            QMainApp.getMainWindow().setCursor(Cursor.getPredefinedCursor(3));
            if (extendedScreenshotDialog.isAccepted()) {
                // Registering on the shared monitor lets taskFinished receive whatever each
                // builder passes to finish.
                final ProgressMonitor settings = QMainApp.getSettings();
                settings.addListener(this);
                if (extendedScreenshotDialog.getModeIndex() == 0) {
                    this.captureScreenshot(extendedScreenshotDialog, settings);
                    if (n == 0) {
                        return;
                    }
                }
                if (extendedScreenshotDialog.getModeIndex() == 1) {
                    this.renderBatch(extendedScreenshotDialog, settings);
                    if (n == 0) {
                        return;
                    }
                }
                if (extendedScreenshotDialog.getModeIndex() == 2) {
                    this.renderComposite(extendedScreenshotDialog, settings);
                }
            }
        }
        finally {
            QMainApp.getMainWindow().setCursor(Cursor.getDefaultCursor());
            extendedScreenshotDialog.removeListener(this);
            extendedScreenshotDialog.dispose();
        }
    }

    public void taskStarted(final TaskEvent event) {
    }

    /**
     * A null result, such as a batch with no images, skips straight to System.gc. Otherwise the
     * current profile, unless it is the default one, is serialized in memory and added under
     * "profile.xml" before the locator becomes the factory's content.
     */
    public void taskFinished(final TaskEvent event) {
        final ResourceLocator resourceLocator = (ResourceLocator)event.getResult();
        if (resourceLocator != null) {
            if (!ProfileManager.isDefault()) {
                try {
                    final SettingsDocument current = ProfileManager.getCurrent();
                    final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    current.write(byteArrayOutputStream);
                    resourceLocator.loadStreamNamed(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()), 0, "profile.xml");
                }
                catch (Exception ex) {
                    // Any failure writing the profile is rethrown unchecked, so the content is not
                    // replaced.
                    throw new RuntimeException(ex);
                }
            }
            ProjectFactory.getInstance().setContent(resourceLocator);
        }
        System.gc();
    }

    /**
     * Sizes and refreshes the captured document, then shows it. The capture centre is reset only
     * after the document is handed to the window. The monitor finishes with the document's undo
     * manager.
     */
    private void captureScreenshot(final ExtendedScreenshotDialog extendedScreenshotDialog, final ProgressMonitor task) {
        task.start();
        final Document2 screenshotDocument = QScreenshotCenter.getScreenshotDocument();
        ((Scene)screenshotDocument.getModel()).updateSize();
        screenshotDocument.refresh();
        screenshotDocument.updateModel();
        QMainApp.getMainWindow().setDocument(screenshotDocument);
        QScreenshotCenter.reset();
        task.finish(screenshotDocument.getUndoManager());
    }

    /**
     * Null or empty results finish the task with null at once. Otherwise a new project is sized to
     * the chosen dimension, and the page building runs on a PageBuilder thread that gets the
     * monitor.
     */
    private void renderBatch(final ExtendedScreenshotDialog extendedScreenshotDialog, final ProgressMonitor task) {
        task.start();
        final Vector<Object> results = extendedScreenshotDialog.getResults();
        if (results == null || results.size() == 0) {
            task.finish((Object)null);
            return;
        }
        final Dimension selectedSize = extendedScreenshotDialog.getSelectedSize();
        final ScreenshotProject screenshotProject = (ScreenshotProject)ProjectFactory.getInstance().obtainContent();
        final UndoController undoController = (UndoController)screenshotProject.getModel();
        undoController.setSilent(false);
        final Scene model2 = undoController.getModel2();
        model2.setWidth(selectedSize.width);
        model2.setHeight(selectedSize.height);
        model2.getController();
        final Color backgroundColor = this.getBackgroundColor();
        final Vector<Object> nodeDocuments = new Vector<Object>();
        // The progress range is one step per captured image; five results give a maximum of 5,
        // starting from 0.
        task.setMessage(Localizer.getInstance().getString("capture.images.making"));
        task.setValue(0);
        task.setMaximum(results.size());
        new Thread(new PageBuilder(this, results, nodeDocuments, screenshotProject, model2, selectedSize, backgroundColor, task)).start();
        task.start();
    }

    /**
     * Builds one Page with the next scene id, padding 20 and the profile's background, and inserts
     * it at index 0. It then updates size and model, shows the controller and finishes with the
     * project.
     */
    private void renderComposite(final ExtendedScreenshotDialog extendedScreenshotDialog, final ProgressMonitor task) {
        task.start();
        final Dimension selectedSize = extendedScreenshotDialog.getSelectedSize();
        final ScreenshotProject screenshotProject = (ScreenshotProject)ProjectFactory.getInstance().obtainContent();
        final UndoController undoController = (UndoController)screenshotProject.getModel();
        final Scene model2 = undoController.getModel2();
        model2.setWidth(selectedSize.width);
        model2.setHeight(selectedSize.height);
        final UndoController projectGenerator = model2.getController();
        final Page page = new Page(model2.nextId());
        page.setPadding(20);
        page.setBackground(this.getBackgroundColor());
        final Vector<Object> vector = new Vector<Object>();
        vector.add(page);
        projectGenerator.insertItems(projectGenerator.getModel(), vector, 0);
        model2.updateSize();
        projectGenerator.refresh();
        projectGenerator.updateModel();
        QMainApp.getMainWindow().setDocument(projectGenerator);
        task.finish(screenshotProject);
    }

    /**
     * Uses the profile's page/background entry when present, and its value must be a Color;
     * otherwise white.
     */
    private Color getBackgroundColor() {
        final NodeAttribute entry = ProfileManager.getEntry("page", "background");
        if (entry != null) {
            return (Color)entry.getValue();
        }
        return Color.WHITE;
    }

    /**
     * The action is unavailable while an editor has focus.
     */
    public boolean isAvailable() {
        return !this.isEditorFocused();
    }

    /**
     * Same repeating five-value XOR scheme, so applying it twice gives back the input.
     */
    private static String decode8(final String s) {
        final char[] charArray = s.toCharArray();
        for (int length = charArray.length, i = 0; i < length; ++i) {
            charArray[i] ^= (char)(new int[] { 2, 91, 85, 108, 107 })[i % 5];
        }
        return new String(charArray);
    }

    static {
        label = Localizer.getInstance().getString(decode8(""));
        instance = new ScreenshotAction(decode8(""), decode8(""));
    }
}
