/*
 * Switches spell checking on and off through SpellingManager and keeps the action's title and
 * selected state in step. The title is chosen in the constructor from the editor settings, and
 * again after each toggle from the new state. A nonzero SwitchLevel2Action.pendingCount overrides
 * that choice. Each toggle ends by repainting the main window canvas.
 */
package renvelia.command2;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.DocumentView;
import renvelia.edit.SpellingManager;
import renvelia.edit.StyleEditor;
import renvelia.ui3.PaintedButton;

import lorrodor.common.i18n.Localizer;

/**
 * Spell-Check toggle.
 */
public class ToggleViewAction extends UndoableAction {

	/**
	 * Static fields initialise in textual order, so both labels are loaded before instance is
	 * built and its constructor reads them.
	 */
	private static String offLabel = Localizer.getInstance().getString("spelling.check.on");
	private static String onLabel = Localizer.getInstance().getString("spelling.check.off");

	/**
	 * Must stay below the label fields; moved above them, the constructor would run while both
	 * labels are still null.
	 */
	public static ToggleViewAction instance = new ToggleViewAction("spelling.check", null);

	private ToggleViewAction(String key, String cmd) {
		
		super(key, cmd);

		setIconKey(decode(""));
		setSelectedIconKey(decode(""));

		// Example: enabled with pendingCount 0 gives onLabel, enabled with pendingCount 2 gives
		// offLabel, and disabled gives offLabel.
		if (StyleEditor.getInstance().getSettings().isSpellCheckEnabled()) {
			
			setTitle(onLabel);
			if (SwitchLevel2Action.pendingCount != 0)
				setTitle(offLabel);
		}
		else {
			setTitle(offLabel);
		}
	}

	public void actionPerformed(ActionEvent event) {

		// The new state inverts SpellingManager's current state, not this action's own selected
		// flag.
		boolean enablingSpellCheck = !SpellingManager.getInstance().isSpellCheckEnabled();
		SpellingManager.getInstance().setSpellCheckEnabled(enablingSpellCheck);

		if (enablingSpellCheck) {

			// The document view selection is refreshed only when checking is switched on.
			DocumentView.getOrCreateInstance().refreshSelection();
		}
		// Keeps the check mark in step with the state just set.
		setSelected(enablingSpellCheck);
		
		// Same title rule as the constructor, applied to the new state.
		if (enablingSpellCheck) {

			setTitle(onLabel);
			if (SwitchLevel2Action.pendingCount != 0)
				setTitle(offLabel);
		}
		else {
			setTitle(offLabel);
		}

		// refresh the workspace
		QMainApp.getMainWindow().getCanvas().repaint();
	}

	public boolean isSelectedByDefault() {

		// The initial selected state is read from the editor settings, not from SpellingManager.
		return StyleEditor.getInstance().getSettings().isSpellCheckEnabled();
	}

	public PaintedButton createMenuComponent() {
		return createCheckMenuItem();
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {

		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {

			int key;
			switch (i % 5) {
			case 0:
				key = 116;
				break;
			case 1:
				key = 36;
				break;
			case 2:
				key = 60;
				break;
			case 3:
				key = 37;
				break;
			default:
				key = 21;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
