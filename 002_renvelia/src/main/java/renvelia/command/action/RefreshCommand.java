/*
 * Undo command for the main window's document that keeps its label and enabled state in step with
 * the document. onUpdated calls the inherited refreshState, and isAvailable reports whether an
 * undo is possible while renaming the action.
 */
package renvelia.command.action;

import java.awt.event.ActionEvent;

import renvelia.QMainWindow;
import renvelia.QMainApp;
import renvelia.command.ConfirmableAction;
import renvelia.command.UndoableAction;
import renvelia.export2.Document2;
import renvelia.export2.DocumentListener;
import renvelia.export2.ProjectEvent;
import lorrodor.common.i18n.Localizer;

public class RefreshCommand extends UndoableAction implements DocumentListener
{
	public static RefreshCommand INSTANCE = new RefreshCommand("undo", "undo");

    private RefreshCommand(String name, String iconKey) {
        super(name, iconKey);
    }


	public void actionPerformed(ActionEvent e) {
        // Guards against calls that arrive while the action is disabled.
        if ( !isEnabled() )
        	return;
        // Any failure during undo is swallowed, so nothing is shown to the user.
        try {
			QMainApp.getMainWindow().getDocument().undo();
		} catch (Exception ex) {
			// ignore
		}
    }

    public boolean isAvailable()
    {
    	QMainWindow framework = QMainApp.getMainWindow();
    	if ( framework == null )
    		return false;
        Document2 document = framework.getDocument();
        if ( document == null )
        	return false;
        // When an undo is possible, the name is the document's getPath2 value, or the localized
        // "undo" text when ConfirmableAction.flag is nonzero.
        if ( document.canUndo() ) {
        	setName(document.getPath2());
        	if ( ConfirmableAction.flag != 0 )
            	setName(Localizer.getInstance().getString("undo"));
        }
        else {
            setName(Localizer.getInstance().getString("undo"));
		}
        return document.canUndo();
    }

	public void onUpdated(ProjectEvent event)
	{
		refreshState();
	}
	/**
	 * Only updates affect undo state here; the other events are ignored.
	 */
	public void onAdded(ProjectEvent event) { }
	public void onMoved(ProjectEvent event) { }
	public void onRemoved(ProjectEvent event) { }

	public void onSelected(ProjectEvent event) { }

	// Decodes a string constant with a repeating five-value XOR key.
	private static String decrypt(String s) {
        char[] in = s.toCharArray();
        for (int i = 0; i < in.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 118; break;
                case 1: key = 36; break;
                case 2: key = 103; break;
                case 3: key = 15; break;
                default: key = 112; break;
            }
            in[i] ^= key;
        }
        return new String(in);
	}

}
