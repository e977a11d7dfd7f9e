/*
 * Undoable menu action that removes the current answer pair from the fill options panel's
 * ChoicePanel. It then refreshes the editor controller and repaints the canvas and, when a viewer
 * panel exists, refreshes its pages and calls setExpanded(true) on the current page. isAvailable
 * allows it only for a current panel whose hasPair(false) check is true.
 */
package renvelia.command.actions2;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.edit.link.ChoicePanel;
import renvelia.toolbar.FillOptionsPanel;

public class RefreshAction extends UndoableAction {

	public static RefreshAction INSTANCE = new RefreshAction("menu.removeAnswer", null);

	private RefreshAction(String str1, String str2) {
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
		// Removal comes first, so the controller refresh and canvas repaint see the panel without
		// the pair.
		panel.removeCurrentPair();
		getEditorController().refresh();
		QMainApp.getMainWindow().getCanvas().repaint();
		if (QMainApp.getMainWindow().getViewerPanel() != null) {
			QMainApp.getMainWindow().getViewerPanel().refreshPages();
			QMainApp.getMainWindow().getCurrentPage().setExpanded(true);
		}
	}

	protected ChoicePanel getCurrentFrame() {
		return FillOptionsPanel.getInstance14().getFillOptions();
	}

	/**
	 * A null panel and a panel whose hasPair(false) is false both make the action unavailable.
	 */
	public boolean isAvailable() {
		ChoicePanel panel = getCurrentFrame();
		return panel != null && panel.hasPair(false);
	}

	// Reverses the XOR obfuscation of string literals.
	private static String decodeString(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= switch (i % 5) {
				// XOR key cycles by index mod 5.
				case 0 -> '@';
				case 1 -> '/';
				case 2 -> 'Y';
				case 3 -> '(';
				default -> '~';
			};
		}
		return new String(chars);
	}

}
