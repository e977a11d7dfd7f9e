/*
 * Undoable check-item action driven by the pair state of the ChoicePanel supplied by the fill
 * options panel singleton. actionPerformed turns that state into a boolean and writes it to the
 * panel and to the item. isSelectedByDefault and refreshState both branch on the same state
 * together with ConfirmableAction.flag, so the checked and enabled look of the item follows the
 * panel's current pair.
 */
package renvelia.command.actions2;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import renvelia.QMainApp;
import renvelia.command.ConfirmableAction;
import renvelia.command.UndoableAction;
import renvelia.edit.link.ChoicePanel;
import renvelia.toolbar.FillOptionsPanel;
import renvelia.ui3.PaintedButton;

public class CycleStateAction extends UndoableAction {

	public static CycleStateAction INSTANCE = new CycleStateAction("menu.correctAnswer", null);

	private CycleStateAction(String str1, String str2) {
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
		// Only pair state 1 gives true; state 0, state 2 and any other value give false. The same
		// value goes to the panel's setPairSelected and to the item's selected flag.
		boolean selected = panel.getPairState() == 1 ? true : false;
		panel.setPairSelected(selected);
		setSelected(selected);
		getEditorController().refresh();
		if (QMainApp.getMainWindow().getViewerPanel() != null) {
			QMainApp.getMainWindow().getViewerPanel().refreshPages();
			QMainApp.getMainWindow().getCurrentPage().setExpanded(true);
		}
	}

	@Override
	public boolean isSelectedByDefault() {
		int mode = ConfirmableAction.flag;
		ChoicePanel panel = getCurrentFrame();
		if (panel == null) {
			return false;
		}
		// Trace: state 2 returns true; states 0 and 1 both end at mode != 0, so they are checked
		// only when ConfirmableAction.flag is nonzero; any other state returns false.
		switch (panel.getPairState()) {
			case 0:
				if (mode == 0)
					return false;
				break;
			case 1:
				break;
			case 2:
				return true;
			default:
				return false;
		}
		return mode != 0;
	}

	@Override
	public PaintedButton createMenuComponent() {
		return createCheckMenuItem();
	}

	@Override
	public JMenuItem createMenuItem() {
		return createCheckBoxMenuItem();
	}

	protected ChoicePanel getCurrentFrame() {
		return FillOptionsPanel.getInstance14().getFillOptions();
	}

	@Override
	public void refreshState() {
		int mode = ConfirmableAction.flag;
		super.refreshState();
		ChoicePanel panel = getCurrentFrame();
		if (panel == null) {
			setEnabled(false);
			return;
		}
		// Trace: states 1 and 2 end enabled; state 0 ends disabled when flag is 0 and enabled
		// otherwise; any other state returns early and keeps whatever enablement
		// super.refreshState set.
		switch (panel.getPairState()) {
			case 0:
				setEnabled(false);
				if (mode == 0)
					return;
				break;
			case 1:
				break;
			case 2:
				setEnabled(true);
				return;
			default:
				return;
		}
		setEnabled(true);
		if (mode == 0)
			return;
		setEnabled(true);
	}

	// Reverses the XOR obfuscation of string literals.
	private static String decodeString(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= switch (i % 5) {
				// The XOR key repeats every five characters, chosen by index mod 5.
				case 0 -> '\017';
				case 1 -> 'l';
				case 2 -> '\026';
				case 3 -> '`';
				default -> 'g';
			};
		}
		return new String(chars);
	}

}
