/*
 * Undoable menu action that adds a default answer pair to the ChoicePanel supplied by the fill
 * options panel singleton, then brings the editor model, canvas and viewer pages up to date.
 * actionPerformed does nothing when the action is disabled or no panel is current; refreshState
 * recomputes enablement from that same panel lookup.
 */
package renvelia.command.actions2;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.command.ConfirmableAction;
import renvelia.command.UndoableAction;
import renvelia.edit.link.ChoicePanel;
import renvelia.toolbar.FillOptionsPanel;

public class ApplyAction extends UndoableAction {

	public static ApplyAction INSTANCE = new ApplyAction("menu.addAnswer", null);

	private ApplyAction(String str1, String str2) {
		super(str1, str2);
		setIconKey(decodeString(""));
		setSelectedIconKey(decodeString(""));
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (!isEnabled()) {
			return;
		}
		ChoicePanel panel = getCurrentFrame();
		if (panel == null) {
			return;
		}
		// The pair is added before the controller refresh, model update and repaint, so each of
		// those works on the changed panel.
		panel.addDefaultPair();
		getEditorController().refresh();
		// the page gives the new answer's text its time on the page, as it does the quiz's other texts
		getEditorController().updateModel();
		QMainApp.getMainWindow().getCanvas().repaint();
		if (QMainApp.getMainWindow().getViewerPanel() != null) {
			QMainApp.getMainWindow().getViewerPanel().refreshPages();
			QMainApp.getMainWindow().getCurrentPage().setExpanded(true);
		}
	}

	/**
	 * Looked up fresh on each call rather than cached, so it returns null whenever the fill
	 * options panel has no current ChoicePanel.
	 */
	protected ChoicePanel getCurrentFrame() {
		return FillOptionsPanel.getInstance14().getFillOptions();
	}

	@Override
	public void refreshState() {
		super.refreshState();
		if (getCurrentFrame() == null) {
			setEnabled(false);
			if (ConfirmableAction.flag == 0)
				return;
		}
		setEnabled(true);
	}

	// Reverses the XOR obfuscation of string literals.
	private static String decodeString(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0, len = chars.length; i < len; i++) {
			// Key character cycles every five positions, so index 5 uses the case 0 key again; XOR
			// is its own inverse, so a second pass restores the input.
			chars[i] ^= switch (i % 5) {
				case 0 -> 'y';
				case 1 -> 'M';
				case 2 -> 'C';
				case 3 -> '(';
				default -> '~';
			};
		}
		return new String(chars);
	}

}
