/*
 * Runs an image export of the current scene through the singleton ExportController2.runExport.
 * Unlike RefreshCommand, availability needs only an open editor and checks no content. A missing
 * document or scene makes the action do nothing, and exceptions go to QExceptionManager.
 */
package renvelia.command.file;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.dialog.ExportController2;
import renvelia.export2.Document2;
import renvelia.export2.Scene;

import lorrodor.common.exception.QExceptionManager;

public class ReloadCommand extends UndoableAction {

    private static final String TITLE = ""; //$NON-NLS-1$

    private static final String DESCRIPTION = ""; //$NON-NLS-1$

    private ReloadCommand(final String t, final String d) {

        super(t, d);
    }

    /**
     * The shared instance has the title key "menu.exportImages" and a description decoded from
     * DESCRIPTION.
     */
    public static ReloadCommand instance = new ReloadCommand("menu.exportImages",
            ReloadCommand.decode(ReloadCommand.DESCRIPTION));

    @Override
	public void actionPerformed(final ActionEvent e) {

        if (isEnabled()) {
            try {
               final Document2 document = QMainApp.getMainWindow()
                   .getDocument();
                if (document != null) {
                   // The model is cast to Scene, so a model of another type throws
                   // ClassCastException into the catch below.
                   final Scene scene = (Scene) document.getModel();
                    if (scene != null) {
                       ExportController2.getInstance().runExport(scene);
                    }
                }
            } catch (final Exception qe) {
                QExceptionManager.getInstance().handle(qe);
            }
        }
    }

    @Override
	public boolean isAvailable() {

        return hasEditor();
    }
    
    /**
     * Each character is XORed with key[i % 5], and applying the method twice returns the input.
     */
    private static String decode(final String text) {

    	final char[] chars = text.toCharArray();
    	final int length = chars.length;
    	int[] key = {111, 26, 37, 3, 86, };
    	for (int i = 0, n = length; i < n; i++) { 
    	  chars[i] = (char) (chars[i] ^ key[i % 5]);
    	}
    	return new String(chars);
    }
}
