/*
 * Opens a saved document from a zip archive, chosen in a file chooser or passed directly. The XML
 * descriptor inside the archive is parsed, and its root element and attributes are checked. The
 * code then decides whether to merge into the document on screen or to build a new one, and passes
 * page loading to a background ZipPageLoader thread. The merge flag and the target controller
 * travel in the ProgressMonitor's properties, so taskFinished can insert the loaded items in the
 * right place. For a new document, taskFinished also installs it in the main window.
 */
package renvelia.command;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;

import renvelia.QMainApp;
import renvelia.component.SizeDialog;
import renvelia.ui.AppFileChooser;
import renvelia.ui.CommonUtils;
import renvelia.ui.ExtensionFileFilter;
import renvelia.ui.FileIconView;
import renvelia.inline.ViewerPanel;
import renvelia.export2.ProjectFactory;
import renvelia.export2.Scene;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.UndoController;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.util.TaskEvent;
import lorrodor.common.util.TaskListener;
import lorrodor.common.i18n.Localizer;

public class DocumentOpenAction extends ConfirmableAction implements TaskListener
{
    /**
     * Localized strings, looked up once in the static initializer and shared by every use of the
     * action.
     */
    private static final String dialogTitle;
    private static final String description;
    private static final String confirmMessage;
    private static final String fileNotFoundMessage;
    private static final String errorMessage;
    private static final String settingsName;
    public static DocumentOpenAction instance;
    /**
     * Created on the first actionPerformed and then reused, so later opens start from the same
     * chooser state.
     */
    protected AppFileChooser fileChooser;

    public DocumentOpenAction(final String description) {
        super(description);
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        if (this.fileChooser == null) {
            this.fileChooser = this.createFileChooser();
        }
        // Only a chooser result of 0 leads to opening the selected file.
        if (this.fileChooser.runOpen(QMainApp.getMainWindow()) == 0) {
            this.openDocument(this.fileChooser.getSelectedFile());
        }
    }

    public void openDocument(final File file) {
        try {
            // A CommandException's message is shown verbatim by the catch block below, unlike
            // other exceptions.
            if (!file.exists()) {
                throw new CommandException(DocumentOpenAction.fileNotFoundMessage);
            }
            final ZipFile zipFile = new ZipFile(file);
            // The ZipFile is not closed here because the loader thread reads the remaining entries
            // from it later.
            final InputStream inputStream = zipFile.getInputStream(CommonUtils.findEntry(zipFile, decode7("")));
            final Document build = createBuilder().build(inputStream);
            inputStream.close();
            final Element rootElement = build.getRootElement();
            // A missing root or a root with an unexpected name rejects the file before any
            // document state changes.
            if (rootElement == null || !rootElement.getName().equals(decode7(""))) {
                throw new CommandException(decode7(""));
            }
            final String attributeValue = rootElement.getAttributeValue(decode7(""));
            boolean askForSize = false;
            // When this attribute matches, the size is picked later in a SizeDialog instead of
            // being read from the file.
            if (attributeValue != null && attributeValue.equalsIgnoreCase(decode7(""))) {
                askForSize = true;
            }
            Dimension parseDimension = null;
            if (!askForSize) {
                final String attributeValue2 = rootElement.getAttributeValue(decode7(""));
                if (attributeValue2 == null) {
                    throw new CommandException(decode7(""));
                }
                parseDimension = this.parseDimension(attributeValue2);
            }
            boolean mergeIntoCurrent = false;
            // This attribute must be present, though its value is not used in this method.
            if (rootElement.getAttributeValue(decode7("")) == null) {
                throw new CommandException(decode7(""));
            }
            UndoController currentController = QMainApp.getMainWindow().getDocument();
            if (currentController != null) {
                // The merge question comes up only when the file asks for a size or its size
                // equals the current scene's. For example, an 800x600 file over an 800x600 scene
                // asks, while a 1024x768 file opens as a new document. Result 2 aborts, 0 merges
                // and any other answer opens a new document.
                if (askForSize || currentController.getModel2().getSize().equals(parseDimension)) {
                    final int showConfirmDialog = JOptionPane.showConfirmDialog(QMainApp.getMainWindow(), DocumentOpenAction.confirmMessage, DocumentOpenAction.dialogTitle, 1);
                    if (showConfirmDialog == 2) {
                        return;
                    }
                    mergeIntoCurrent = (showConfirmDialog == 0);
                }
                // When not merging, opening stops if ExecuteAction refuses to run.
                if (!mergeIntoCurrent && !ExecuteAction.instance.canRun((ActionEvent)null)) {
                    return;
                }
            }
            ScreenshotProject screenshotProject = null;
            if (mergeIntoCurrent) {
                screenshotProject = currentController.getUndoManager();
            }
            else {
                if (askForSize) {
                    final SizeDialog sizeDialog = new SizeDialog(QMainApp.getMainWindow());
                    if (!sizeDialog.showModal()) {
                        return;
                    }
                    // parseDimension is still null on this path, so the dialog supplies it;
                    // cancelling returns before any new project is created.
                    parseDimension = sizeDialog.getSelectedSize();
                }
                screenshotProject = this.prepareDocumentBackground(parseDimension);
                // The controller is switched to the new project's model so that taskFinished
                // inserts into the new document.
                currentController = (UndoController)screenshotProject.getModel();
            }
            final ProgressMonitor settings = QMainApp.createSettings(DocumentOpenAction.settingsName);
            // taskFinished reads these back under the same keys "merge" and "controller"; renaming
            // one side breaks the hand-off.
            settings.getProperties().setProperty("merge", new Boolean(mergeIntoCurrent));
            settings.getProperties().setProperty("controller", currentController);
            // The listener is added before the monitor starts and before the loader thread runs,
            // so taskFinished sees the result.
            settings.addListener(this);
            settings.start();
            new Thread(new ZipPageLoader(file, zipFile, screenshotProject, rootElement, settings)).start();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            String message = DocumentOpenAction.errorMessage;
            if (ex instanceof CommandException) {
                message = ex.getMessage();
            }
            JOptionPane.showMessageDialog(QMainApp.getMainWindow(), message, Localizer.getInstance().getString(decode7("")), 0);
        }
    }

    /**
     * Non-validating builder with external general and parameter entities turned off; any entity
     * that is still resolved reads as empty input.
     */
    private static SAXBuilder createBuilder() {
        final SAXBuilder builder = new SAXBuilder(false);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(final String publicId, final String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return builder;
    }

    /**
     * The first two tokens become width and height. Fewer tokens or a non-integer token turn into
     * a CommandException that ends with the original text.
     */
    private Dimension parseDimension(final String s) throws CommandException {
        try {
            final StringTokenizer stringTokenizer = new StringTokenizer(s, "");
            return new Dimension(Integer.parseInt(stringTokenizer.nextToken()), Integer.parseInt(stringTokenizer.nextToken()));
        }
        catch (Exception ex) {
            throw new CommandException(decode7("") + s);
        }
    }

    /**
     * The chooser offers only the one extension filter, with no accept-all option, in selection
     * mode 0. It opens in the application's work directory when one is set.
     */
    private AppFileChooser createFileChooser() {
        final FileIconView fileView = new FileIconView();
        final ExtensionFileFilter extensionFileFilter = new ExtensionFileFilter(fileView);
        extensionFileFilter.addExtension(decode7(""));
        extensionFileFilter.setDescription(DocumentOpenAction.description);
        final AppFileChooser appFileChooser = new AppFileChooser(DocumentOpenAction.dialogTitle);
        appFileChooser.setAcceptAllFileFilterUsed(false);
        appFileChooser.addChoosableFileFilter(extensionFileFilter);
        appFileChooser.setFileSelectionMode(0);
        appFileChooser.setFileFilter(extensionFileFilter);
        appFileChooser.setFileView(fileView);
        if (QMainApp.getInstance().getWorkDir() != null) {
            appFileChooser.setCurrentDirectory(QMainApp.getInstance().getWorkDir());
        }
        return appFileChooser;
    }

    /**
     * Makes a fresh project the factory's current content, then sizes its scene to the given
     * dimension and refreshes the controller; dimension must not be null.
     */
    private ScreenshotProject prepareDocumentBackground(final Dimension dimension) {
        final ScreenshotProject screenshotProject = (ScreenshotProject)ProjectFactory.getInstance().obtainContent();
        ProjectFactory.getInstance().setContent(screenshotProject);
        final UndoController undoController = (UndoController)screenshotProject.getModel();
        final Scene model2 = undoController.getModel2();
        model2.setWidth(dimension.width);
        model2.setHeight(dimension.height);
        model2.updateSize();
        undoController.refresh();
        return screenshotProject;
    }

    public void taskStarted(final TaskEvent event) {
    }

    /**
     * Cancelled tasks are ignored. A non-null result is a Vector of items, inserted at index 0 for
     * a new document or at the current panel's index when merging.
     */
    public void taskFinished(final TaskEvent event) {
        if (event.getTask().isCancelled()) {
            return;
        }
        if (event.getResult() != null) {
            final Vector vector = (Vector)event.getResult();
            final boolean mergeIntoCurrent = (boolean)event.getProperty("merge");
            final UndoController undoController = (UndoController)event.getProperty("controller");
            int n = 0;
            if (mergeIntoCurrent) {
                // Merging assumes the main window's current panel is a ViewerPanel; its index is
                // the insertion point.
                n = ((ViewerPanel)QMainApp.getMainWindow().getCurrentPanel()).getIndex();
            }
            undoController.insertItems(undoController.getModel(), vector, n);
            undoController.updateModel();
            if (!mergeIntoCurrent) {
                // A new document is installed only after its items are inserted and the model is
                // updated.
                QMainApp.getMainWindow().setDocument(undoController);
            }
            if (flag == 0) {
                return;
            }
        }
        // The error text shown here comes from the task's "error" property.
        JOptionPane.showMessageDialog(QMainApp.getMainWindow(), (String)event.getProperty("error"), Localizer.getInstance().getString(decode7("")), 0);
    }

    static String getErrorMessage() {
        return DocumentOpenAction.errorMessage;
    }

    /**
     * XORs each character with a repeating five-value key, so applying it twice gives back the
     * input.
     */
    private static String decode7(final String s) {
        final char[] charArray = s.toCharArray();
        for (int length = charArray.length, i = 0; i < length; ++i) {
            charArray[i] ^= (char)(new int[] { 48, 49, 119, 127, 4 })[i % 5];
        }
        return new String(charArray);
    }

    static {
        // The instance is built before the string fields are set; the constructor reads none of
        // them.
        instance = new DocumentOpenAction(decode7(""));
        dialogTitle = Localizer.getInstance().getString(decode7(""));
        description = Localizer.getInstance().getString(decode7(""));
        confirmMessage = Localizer.getInstance().getString(decode7(""));
        fileNotFoundMessage = Localizer.getInstance().getString(decode7(""));
        errorMessage = Localizer.getInstance().getString(decode7(""));
        settingsName = Localizer.getInstance().getString(decode7(""));
    }
}
