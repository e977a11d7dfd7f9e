/*
 * Inserts a batch of images, chosen in a list dialog, into the current document at the viewer's
 * index. actionPerformed collects the document's size, scene and undo manager and shows the
 * ItemListDialog. When items are picked, it starts a ThumbnailGenerator on its own thread, with a
 * progress monitor that this action listens to. The document travels in the monitor's properties,
 * so taskFinished can take it from the TaskEvent together with the generated items.
 */
package renvelia.command.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Vector;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.ItemListDialog;
import renvelia.component.ReminderDialog;
import renvelia.export2.Scene;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.UndoController;
import renvelia.inline.ViewerPanel;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.util.TaskEvent;
import lorrodor.common.util.TaskListener;

public class ExportPagesAction extends UndoableAction implements TaskListener
{
	public static ExportPagesAction instance = new ExportPagesAction("menu.insertImages",  null);

	private ExportPagesAction(String name, String decoding)
	{
		super(name, decoding);

		setTitle(
			lorrodor.common.i18n.Localizer.getInstance().getString("menu.insertImages"));
		setIconKey(decodeString(""));
		setSelectedIconKey(decodeString(""));
	} 

	public void actionPerformed(ActionEvent e)
	{
		// Disabled actions ignore the event, and a false reminder check also stops the command
		// before the dialog is built.
		if (! isEnabled())
			return;

		if (!ReminderDialog.showIfNeeded(QMainApp.getMainWindow()))
			return;

		ItemListDialog dialog = new ItemListDialog(QMainApp.getMainWindow(), true);

		UndoController controller = QMainApp.getMainWindow().getDocument();

		Dimension screenSize = new Dimension(controller.getWidth(), controller.getHeight());
		Scene model2 = controller.getModel2();
		ScreenshotProject undoManager = controller.getUndoManager();

		dialog.setListSize(screenSize);

		// If showModal returns false the whole import is skipped, but the dialog is still disposed
		// below.
		if (dialog.showModal())
		{
			QMainApp.getMainWindow().stopEditing();

			Vector sets = dialog.getItems();

			// A null or empty selection starts no task, so this action's taskFinished only follows
			// a selection of at least one item.
			if (sets != null && sets.size() > 0)
			{
				Vector newItems = new Vector();
				ThumbnailGenerator thumbnailGenerator;
				ProgressMonitor settings = QMainApp.createSettings(
					lorrodor.common.i18n.Localizer.getInstance().getString("imagelist.progress.title"));

				// taskFinished reads the controller back with getProperty under the same
				// decodeString key, rather than asking the main window for it.
				settings.getProperties().setProperty(decodeString(""), controller);
				settings.setValue(0);
				// Progress runs from 0 to the number of selected items; for example, 5 images give
				// a maximum of 5.
				settings.setMaximum(sets.size());
				settings.addListener(this);

				settings.start();
				thumbnailGenerator =
					new ThumbnailGenerator(this, sets, newItems, undoManager, model2, screenSize, settings);
				// The generator runs on a separate thread, so actionPerformed returns and disposes
				// the dialog without waiting for the thumbnails.
				Thread t = new Thread(thumbnailGenerator);

				t.start();
			}
		}

		dialog.dispose();
		dialog = null;
	} 

	public void taskStarted(TaskEvent e)
	{
	} 

	public void taskFinished(TaskEvent e)
	{
		System.gc();

		Vector newItems = (Vector) e.getResult();
		UndoController controller = (UndoController) e.getProperty(decodeString(""));

		// An empty result vector inserts nothing.
		if (newItems.size() != 0)
		{
			// The index comes from the panel that is current when the task finishes, not the one
			// that was current when the import began.
			ViewerPanel vPanel = (ViewerPanel) QMainApp.getMainWindow().getCurrentPanel();
			controller.insertItems(controller.getModel(), newItems, vPanel.getIndex());
		}
	} 
	    
	// XOR-decodes an obfuscated string literal
	private static String decodeString(String key){
        // Each character is XORed with one of five fixed values chosen by its position modulo 5,
        // so the output has the same length as the input.
        char[] strs = key.toCharArray();
        int index = 0;
        for (int i = 0, j = strs.length; i < j; ++i, ++index) {
            switch (i % 5) {
                case 0:
    strs[index] = (char)(strs[index] ^ 1);break;
                case 1:
    strs[index] = (char)(strs[index] ^ 21);break;
                case 2:
    strs[index] = (char)(strs[index] ^ 6);break;
                case 3:
    strs[index] = (char)(strs[index] ^ 72);break;
                default:
    strs[index] = (char)(strs[index] ^ 88);
            }
        }
        return new String(strs);
	}
}
