/*
 * Moves the start point of the current document's PathMover to the start point of the path that
 * the scene reports as next after that document. The change sits inside one beginEdit/endEdit
 * pair, and, unlike the curve actions, there is no refresh or repaint. Availability ignores the
 * current item and depends only on whether the main window's scene has an active child other than
 * its last.
 */
package renvelia.command.action2;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.component.DocumentView;
import renvelia.export2.Scene;
import renvelia.edit.link.PathMover;
import lorrodor.common.i18n.Localizer;

public class NextPageAction extends ItemAction {

	/**
	 * XORs each char with one of five values chosen by its index modulo 5; a second pass gives
	 * back the input.
	 */
	private static String decode(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0, n = chars.length; i < n; i++) {
            int keyIndex = i;
            char aChar = chars[i];
            int arg;
            switch (i % 5) {
		        case 0:
		            arg = 23;
		            break;
		        case 1:
		            arg = 111;
		            break;
		        case 2:
		            arg = 85;
		            break;
		        case 3:
		            arg = 123;
		            break;
		        default:
		            arg = 29;
		            break;
		    }
            chars[keyIndex] = (char) (aChar ^ arg);
        }
        return new String(chars);
    }
	
	/**
	 * Unlike the INSTANCE fields of the other actions here, this one is not final and can be
	 * reassigned.
	 */
	public static NextPageAction INSTANCE = new NextPageAction("menu.endAtNext", null);

	private NextPageAction(String caption, String accelerator) {
		super(caption, accelerator);
		setTitle(Localizer.getInstance().getString("menu.endAtNext"));
		this.setIconKey(decode(""));
		setSelectedIconKey(decode(""));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!isEnabled())
			return;

		// Guards run in order: view, active scene, then current mover. Any null ends the method
		// with no edit made.
		DocumentView component = getEditorComponent();
		if (component == null)
			return;

		Scene docModel = getActiveDocumentView();
		if (docModel == null)
			return;

		PathMover source = component.getDocument().getStyleItem();
		if (source == null)
			return;
		// The document, not the mover, is passed to findNextPath. A null result leaves the mover
		// unchanged.
		PathMover newPath = docModel.findNextPath(component.getDocument());
		if (newPath == null)
			return;

		beginEdit(source);
		// After this, the current mover starts where the next path starts.
		source.setStartPoint(newPath.getStartPoint());
		endEdit();

	}

	/**
	 * Replaces ItemAction's check. With children A, B and C and B active, B != C gives true; with
	 * C active it gives false. The comparison is by identity.
	 */
	@Override
	public boolean isAvailable() {
		if (QMainApp.getMainWindow() == null)
			return false;
		Scene docModel = QMainApp.getMainWindow().getScene();
		if (docModel == null)
			return false;

		return docModel.getActiveChild() != docModel.getLastChild();
	}

}
