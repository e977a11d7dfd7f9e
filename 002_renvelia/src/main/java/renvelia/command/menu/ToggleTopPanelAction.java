/*
 * Menu toggle for the document view's top dock. TogglePanelAction holds the show and hide logic
 * and the check-box menu item; this subclass only identifies the target panel.
 */
package renvelia.command.menu;

import renvelia.component.DocumentView;
import renvelia.panel.CollapsiblePanel;

public class ToggleTopPanelAction extends TogglePanelAction {

	private static final String NAME = ""; //$NON-NLS-1$
	private static final String LABEL = ""; //$NON-NLS-1$

	public static ToggleTopPanelAction INSTANCE = new ToggleTopPanelAction("menu.topPanel", decode(LABEL));

	private ToggleTopPanelAction(String pl, String key) {
		super(pl, key);
	}

	/**
	 * Returns null when no DocumentView exists. Visibility reads then give false, and visibility
	 * writes do nothing in the base class.
	 */
	protected CollapsiblePanel getTarget() {
		// Looked up on each call, so the toggle always acts on the current document view's top
		// dock.
		DocumentView documentview = DocumentView.getInstance(false);
		if (documentview != null)
			return documentview.getTopDock();
		else
			return null;
	}

	// Reverses the five-key XOR applied to the string constants.
	private static String decode(final String s) {
		char[] payload = s.toCharArray();
		for (int n = payload.length, pos = 0; pos < n; ++pos) {
			payload[pos] ^= //
					(char) switch (pos % 5) {
					case 0 -> 124;
					case 1 -> 6;
					case 2 -> 1;
					case 3 -> 15;
					default -> 6;
					};
		}
		return new String(payload);
	}

}
