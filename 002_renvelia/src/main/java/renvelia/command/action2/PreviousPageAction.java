/*
 * Mirrors NextPageAction but looks backwards. It copies the start point of the path before the
 * current document onto the current PathMover inside one edit. It is available only while the
 * active child is not the scene's first child. Its availability check also writes the shared
 * stateFlag, raising it whenever UndoableAction.buttonCount is nonzero, and that flag is read by
 * SelectAllAction and DeselectAllAction.
 */
package renvelia.command.action2;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.DocumentView;
import renvelia.export2.Scene;
import renvelia.edit.link.PathMover;
import lorrodor.common.i18n.Localizer;

public class PreviousPageAction extends ItemAction {

	/**
	 * XORs each char with one of five values picked by its index modulo 5; two passes restore the
	 * input.
	 */
	private static String decode(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0, n = chars.length; i < n; i++) {
            int keyIndex = i;
            char aChar = chars[i];
            int arg;
            switch (i % 5) {
		        case 0:
		            arg = 25;
		            break;
		        case 1:
		            arg = 93;
		            break;
		        case 2:
		            arg = 99;
		            break;
		        case 3:
		            arg = 84;
		            break;
		        default:
		            arg = 17;
		            break;
		    }
            chars[keyIndex] = (char) (aChar ^ arg);
        }
        return new String(chars);
    }
	
	public static PreviousPageAction INSTANCE = new PreviousPageAction("menu.startFromPrevious", null);

	private PreviousPageAction(String caption, String accelerator) {
		super(caption, accelerator);
		setTitle(Localizer.getInstance().getString("menu.startFromPrevious"));
		this.setIconKey(decode(""));
		setSelectedIconKey(decode(""));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!isEnabled())
			return;

		// Three guards in order (view, active scene, current mover); any null returns before
		// beginEdit.
		DocumentView component = getEditorComponent();
		if (component == null)
			return;

		Scene docModel = getActiveDocumentView();
		if (docModel == null)
			return;

		PathMover source = component.getDocument().getStyleItem();
		if (source == null)
			return;
		// findPreviousPath takes the document. When it returns null, nothing is edited.
		PathMover newPath = docModel.findPreviousPath(component.getDocument());
		if (newPath == null)
			return;

		beginEdit(source);
		// The current mover now starts where the previous path starts.
		source.setStartPoint(newPath.getStartPoint());
		endEdit();
	}

	@Override
	public boolean isAvailable() {
		// flag holds stateFlag as read before the null guards. It is written back, plus one, only
		// when both guards pass and buttonCount is nonzero.
		int flag = stateFlag;
		if (QMainApp.getMainWindow() == null)
			return false;
		Scene docModel = QMainApp.getMainWindow().getScene();
		if (docModel == null)
			return false;

		// With children A, B and C and A active, A != A gives false; with B or C active it gives
		// true. The comparison is by identity.
		boolean available = docModel.getActiveChild() != docModel.getFirstChild();
		// Each call made while buttonCount is nonzero raises stateFlag by one; the returned value
		// does not depend on this.
		if (UndoableAction.buttonCount != 0) {
			flag++;
			stateFlag = flag;
		}
		return available;
	}

}
