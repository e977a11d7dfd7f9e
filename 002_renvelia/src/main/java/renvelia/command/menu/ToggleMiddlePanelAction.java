/*
 * Menu toggle for the document view's middle dock. TogglePanelAction provides the visibility logic
 * and the check-box menu item; this subclass only says which panel is the target.
 */
package renvelia.command.menu;

import renvelia.component.DocumentView;
import renvelia.panel.CollapsiblePanel;

public class ToggleMiddlePanelAction extends TogglePanelAction {

	private static final String NAME = ""; //$NON-NLS-1$
	private static final String LABEL = "";

	public static ToggleMiddlePanelAction INSTANCE = new ToggleMiddlePanelAction("menu.middlePanel", decode(LABEL));

	public ToggleMiddlePanelAction(String pl, String key) {
		super(pl, key);
	}

	/**
	 * Returns null without a DocumentView. The base class then treats the panel as hidden and
	 * skips setVisible calls.
	 */
	protected CollapsiblePanel getTarget() {
		// Resolved freshly on each call, so the action always targets the current document view's
		// middle dock.
		DocumentView documentview = DocumentView.getInstance(false);
		if (documentview != null)
			return documentview.getMiddleDock();
		else
			return null;
	}

	// Reverses the five-key XOR applied to the string constants.
	private static String decode(final String s) {
		char[] payload = s.toCharArray();
		for (int n = payload.length, pos = 0; pos < n; ++pos) {
			payload[pos] ^= //
					(char) switch (pos % 5) {
					case 0 -> 91;
					case 1 -> 127;
					case 2 -> 125;
					case 3 -> 79;
					default -> 19;
					};
		}
		return new String(payload);
	}

}
