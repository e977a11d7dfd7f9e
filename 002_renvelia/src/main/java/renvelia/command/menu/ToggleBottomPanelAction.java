/*
 * Menu toggle for the document view's bottom dock. TogglePanelAction supplies the show and hide
 * logic and the check-box menu item; this class only names which panel it acts on.
 */
package renvelia.command.menu;

import renvelia.component.DocumentView;
import renvelia.panel.CollapsiblePanel;

public class ToggleBottomPanelAction extends TogglePanelAction {

	private static final String NAME = ""; //$NON-NLS-1$
	private static final String LABEL = ""; //$NON-NLS-1$

	public static final ToggleBottomPanelAction INSTANCE = new ToggleBottomPanelAction("menu.bottomPanel", decode(LABEL));

	private ToggleBottomPanelAction(String pl, String key) {
		super(pl, key);
	}

	/**
	 * Returns null when no DocumentView exists. The base class then reports the panel as hidden
	 * and ignores any attempt to change its visibility.
	 */
	protected CollapsiblePanel getTarget() {
		// The panel is looked up on every call rather than cached, so it follows whichever
		// document view currently exists.
		DocumentView documentview = DocumentView.getInstance(false);
		if (documentview != null)
			return documentview.getBottomDock();
		else
			return null;
	}

	// Reverses the five-key XOR applied to the string constants.
	private static String decode(final String s) {
		char[] payload = s.toCharArray();
		for (int n = payload.length, pos = 0; pos < n; ++pos) {
			payload[pos] ^= //
					(char) switch (pos % 5) {
					case 0 -> 103;
					case 1 -> 106;
					case 2 -> 18;
					case 3 -> 127;
					default -> 71;
					};
		}
		return new String(payload);
	}

}
