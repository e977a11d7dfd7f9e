/*
 * Starts a page export of the current scene through the ExportController singleton. The command is
 * available only when an editor is open and ExportController.anyItemFlagged finds a flagged item
 * in the document's getModel2. actionPerformed checks the document and the scene for null, passes
 * the scene to startExport, and hands any exception to QExceptionManager.
 */
package renvelia.command.file;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.dialog.ExportController;
import renvelia.export2.Document2;
import renvelia.export2.Scene;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;

import lorrodor.common.exception.QExceptionManager;

public class RefreshCommand extends UndoableAction {

    public static final String TITLE = ""; //$NON-NLS-1$

    private static final String DESCRIPTION = ""; //$NON-NLS-1$

    private static final String MENU_KEY = ""; //$NON-NLS-1$

    private RefreshCommand(final String t, final String d) {

        super(t, d);
    }

    /**
     * The shared instance uses the title key "menu.exportPages". Its description is decoded from
     * DESCRIPTION when the class is initialized.
     */
    public static RefreshCommand instance = new RefreshCommand("menu.exportPages",
            RefreshCommand.decode(RefreshCommand.DESCRIPTION));

    @Override
	public void actionPerformed(final ActionEvent e) {

        if (isEnabled()) {
            try {
                final Document2 document = QMainApp.getMainWindow().getDocument();
                if (document != null) { 
                    final Scene scene = (Scene) document.getModel();
                    // A missing document or scene ends the action silently.
                    if (scene != null) {
                       final ExportController appController = ExportController.getInstance();
                       appController.startExport(scene);
                    }
                }
            } catch (final Exception qe) {
                QExceptionManager.getInstance().handle(qe);
            }
        }
    }

    @Override
	public boolean isAvailable() {

        boolean result = false;
        if (hasEditor()) {
           // Availability is judged on getModel2, while actionPerformed exports getModel. Both
           // come from the same document.
           result = ExportController.anyItemFlagged(QMainApp.getMainWindow().getDocument().getModel2());
        }
        return result;
    }

    /* (non-Javadoc)
     * @see renvelia.command.UndoableAction#createEditState()
     */
    @Override
	public NodeAttribute createEditState() {

        // The profile entry keys are the decoded MENU_KEY and DESCRIPTION.
        return ProfileManager.getEntry(RefreshCommand.decode(RefreshCommand.MENU_KEY),
        		RefreshCommand.decode(RefreshCommand.DESCRIPTION));
    }
    
    /**
     * Each character is XORed with key[i % 5], so the five values repeat along the string.
     */
    private static String decode(final String text) {

    	final char[] chars = text.toCharArray();
    	final int length = chars.length;
    	int[] key = {43, 58, 42, 45, 95, };
    	for (int i = 0, n = length; i < n; i++) { 
    	  chars[i] = (char) (chars[i] ^ key[i % 5]);
    	}
    	return new String(chars);
    }
}
