/*
 * Lets the user capture a screenshot at the size of the current scene and place it into the open
 * document. A single shared instance handles the menu command. It checks the reminder dialog, then
 * compares the scene's width and height with the screen size. If the scene is too large it shows a
 * warning; otherwise it opens a ScreenshotDialog that writes to a temp file. The dialog calls back
 * into onCaptureComplete, which builds a PageLoader from two undo managers, renders at the current
 * viewer panel's index and refreshes the document, the current page and the main window.
 */
package renvelia.command.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JOptionPane;

import renvelia.QMainApp;
import renvelia.capture.ScreenshotDialog;
import renvelia.command.UndoableAction;
import renvelia.component.ReminderDialog;
import renvelia.events.CaptureEvent;
import renvelia.events.CaptureListener;
import renvelia.export2.Document2;
import renvelia.export2.Scene;
import renvelia.imaging.PageLoader;
import renvelia.inline.ViewerPanel;
import renvelia.screenshot.QScreenshotCenter;
import renvelia.screenshot.QScreenshotManager;
import renvelia.ui.ScreenSizes;

public class CaptureScreenshotAction extends UndoableAction implements CaptureListener
{
	/**
	 * Created once at class load; the private constructor means all callers share this instance,
	 * which also registers itself as listener on each dialog it opens.
	 */
	public static CaptureScreenshotAction instance = new CaptureScreenshotAction("menu.capture",  null);

	private CaptureScreenshotAction(String name, String decoding)
	{
		super(name, decoding);

		setTitle(
			lorrodor.common.i18n.Localizer.getInstance().getString("menu.capture"));
		setIconKey(decodeString(""));
		setSelectedIconKey(decodeString(""));
	} 

	public void actionPerformed(ActionEvent e)
	{
		// A false result from showIfNeeded stops the command before any scene size is read or any
		// dialog is built.
		if (!ReminderDialog.showIfNeeded(QMainApp.getMainWindow()))
			return;

		Scene model2 = QMainApp.getMainWindow().getScene();
		Dimension currentSize = new Dimension(model2.getWidth(), model2.getHeight());
		Dimension screenSize = ScreenSizes.getScreenSize();

		// Either dimension being too large is enough: a 1024x900 scene on a 1280x800 screen is
		// refused because 900 > 800, even though its width fits.
		if ((currentSize.width > screenSize.width) || (currentSize.height > screenSize.height))
		{
			// The order matters for the capture.tooLarge message: screen width and height come
			// first, then the scene's width and height.
			Object[] objArray = { new Integer(screenSize.width), new Integer(screenSize.height),
								  new Integer(currentSize.width), new Integer(currentSize.height), };

			String message =
				lorrodor.common.i18n.Localizer.getInstance().format(
					"capture.tooLarge",
					objArray);

			JOptionPane.showMessageDialog(QMainApp.getMainWindow(), message,
										  lorrodor.common.i18n.Localizer.getInstance().getString("capture.title"),
										  JOptionPane.WARNING_MESSAGE);
		}
		else
		{
			// The dialog is given the absolute path of a temp file from QScreenshotManager
			// together with the scene size it should capture.
			String tempFile = QScreenshotManager.getInstance().getTempFile(true).getAbsolutePath();

			ScreenshotDialog dialog =
				new ScreenshotDialog(QMainApp.getMainWindow(), true, tempFile, currentSize);

			// The listener is registered before setVisible so that the dialog can reach
			// onCaptureComplete once it is shown.
			dialog.setListener(this);
			dialog.setVisible(true);
		}
	} 

	public void onCaptureComplete(CaptureEvent e)
	{
		ScreenshotDialog dialog = (ScreenshotDialog) e.getSource();

		// A cancelled dialog returns here without removing this listener or disposing the dialog.
		if (dialog.isCancelled())
			return;

		dialog.removeListener(this);
		dialog.dispose();

		Document2 controller = QMainApp.getMainWindow().getDocument();

		Document2 documentView = QScreenshotCenter.getScreenshotDocument();

		PageLoader loader;

		try
		{
			// The screenshot document's undo manager is passed first and the main document's
			// second. An IOException while building the loader is rethrown unchecked as
			// WrappedException.
			loader = new PageLoader(documentView.getUndoManager(), controller.getUndoManager());
		}
		catch (IOException e1)
		{
			throw new lorrodor.common.exception.WrappedException(e1);
		}

		// The cast requires the current panel to be a ViewerPanel; any other panel type throws
		// ClassCastException here.
		ViewerPanel vPanel = (ViewerPanel) QMainApp.getMainWindow().getCurrentPanel();

		loader.renderPage(vPanel.getIndex());

		// After rendering, the document is refreshed and its model updated before the current page
		// (when there is one) and the main window are refreshed.
		controller.refresh();

		controller.updateModel();

		if (QMainApp.getMainWindow().getCurrentPage() != null)
			QMainApp.getMainWindow().getCurrentPage().refreshAll();

		QMainApp.getMainWindow().refreshDocument();
	} 

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String key){
        // Each character is XORed with one of five fixed values chosen by its position modulo 5.
        // index always equals i, so the array is rewritten in place and the result has the same
        // length as the input.
        char[] strs = key.toCharArray();
        int index = 0;
        for (int i = 0, j = strs.length; i < j; ++i, ++index) {
            switch (i % 5) {
                case 0:
    strs[index] = (char)(strs[index] ^ 35);break;
                case 1:
    strs[index] = (char)(strs[index] ^ 64);break;
                case 2:
    strs[index] = (char)(strs[index] ^ 30);break;
                case 3:
    strs[index] = (char)(strs[index] ^ 36);break;
                default:
    strs[index] = (char)(strs[index] ^ 90);
            }
        }
        return new String(strs);
    }

}
