/*
 * Offers to reopen a document from the file held by the screenshot manager. showIfScreenshotExists
 * opens the modal dialog only when that file exists, and it returns the result of showModal. The
 * recovery itself happens in cancel(): after the base cancel, it decodes the file into a
 * ResourceLocator through ProjectFactory, makes that the factory's content and opens its model as
 * a document. If reading the file throws an IOException, recovery stops quietly without setting
 * content or opening a document.
 */
package renvelia.component;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;

import renvelia.QMainApp;
import renvelia.command.DocumentCommand;
import renvelia.export2.ProjectFactory;
import renvelia.export2.UndoController;
import renvelia.screenshot.QScreenshotManager;
import renvelia.screenshot.QScreenshotProjectDecoder;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.resource.ResourceLocator;

/**
 * Dialog offering to recover a document from the application's last screen
 * shot.
 */
public class ScreenshotLoadDialog extends OkCancelDialog {
    /**
     * The logger name and the four resource keys are decoded when the class loads.
     */
    private static Logger logger = LogManager.getLogger(decode(""));
    private static final String titleKey = Localizer.getInstance().getString(decode(""));
    private static final String messageKey = Localizer.getInstance().getString(decode(""));
    private static final String labelKey = Localizer.getInstance().getString(decode(""));
    private static final String iconKey = Localizer.getInstance().getString(decode(""));
    /**
     * Width in pixels at which the message text wraps.
     */
    private static final int labelWidth = 250;

    /**
     * Shows the dialog only if a screen shot file exists.
     */
    public static boolean showIfScreenshotExists() {
        // The file is checked the same way in cancel(); the main window becomes the dialog's
        // parent.
        if (QScreenshotManager.getInstance().getTempFile(false).exists())
            return (new ScreenshotLoadDialog(QMainApp.getMainWindow(), true))
                    .showModal();
        // With no file present, no dialog is created and the result is false.
        return false;
    }

    /**
     * Creates a dialog.
     */
    public ScreenshotLoadDialog(Frame parent, boolean modal) {
        super(parent, titleKey, modal);
    }

    /**
     * Provides this dialog's panel.
     */
    protected JComponent createMainPanel() {
        // The main panel is just the wrapped message, with no icon.
        return UiFactory.createTextArea(messageKey, labelWidth);
    }

    /**
     * Loads the document from the screen shot file.
     */
    public void cancel() {
        // The base cancel runs before loading, so any exception raised later happens after it has
        // completed.
        super.cancel();
        logger.info(decode(""));
        try {
            File recovery = QScreenshotManager.getInstance()
                    .getTempFile(false);
            QScreenshotProjectDecoder decoder = new QScreenshotProjectDecoder();
            ProjectFactory factory = ProjectFactory.getInstance();
            // Decoding reads the same file that showIfScreenshotExists checked, with null passed
            // as the third argument.
            ResourceLocator loc = decoder.load(recovery, factory, 
                    null);
            // The locator must be installed as factory content before its model is read.
            factory.setContent(loc);
            // A null model skips opening, so the user sees no document and no error.
            UndoController doc = (UndoController) loc.getModel();
            if (doc != null)
                DocumentCommand.instance.openDocument(doc);
        } catch (IOException e) {
            // Do nothing.
        }
    }
    /**
     * Each character is XORed with one value of a repeating five-value key chosen by index mod 5;
     * index 5, for example, wraps back to the first value.
     */
    private static String decode(String s) {
            final char[] c = s.toCharArray();
            for (int i = 0, length = c.length; i < length; i++) {
                final int n = i % 5;
                c[i] ^= (n == 0) ? 0x3A :
                        (n == 1) ?  0x0C :
                        (n == 2) ? 0x63 :
                        (n == 3) ? 0x3D : 0x47;
            }
            return new String(c);
        }
}
