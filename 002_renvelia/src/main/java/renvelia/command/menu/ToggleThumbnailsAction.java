/*
 * Check-box menu command that turns thumbnail display on or off in the shared ThumbnailCache. Each
 * action reads the cache's current flag and stores its opposite through setSelected. That call
 * updates both this action's selected state and the cache, and the main panel is then repainted.
 */
package renvelia.command.menu;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import renvelia.command.UndoableAction;
import renvelia.ui.ThumbnailCache;

public class ToggleThumbnailsAction extends UndoableAction {

	public static ToggleThumbnailsAction INSTANCE = new ToggleThumbnailsAction("menu.thumbnails", null); //$NON-NLS-1$

	private ToggleThumbnailsAction(String payload, String key) {
		super(payload, key);
	}

	public void actionPerformed(ActionEvent actionevent) {
		if (!isEnabled())
			return;
		// The toggle starts from the cache's flag rather than the action's own selected state, so
		// the cache wins if the two differ.
		setSelected(!isSelectedByDefault());
		repaintMainPanel();
	}

	public JMenuItem createMenuItem() {
		return createCheckBoxMenuItem();
	}

	/**
	 * Overridden so that any caller setting the selection keeps the cache in step, not only
	 * actionPerformed.
	 */
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		ThumbnailCache.getInstance().setShowThumbnails(selected);
	}

	public boolean isSelectedByDefault() {
		return ThumbnailCache.getInstance().isShowThumbnails();
	}

	// Reverses the five-key XOR applied to the string constants.
	private static String decode(final String s) {
		char[] payload = s.toCharArray();
		for (int n = payload.length, pos = 0; pos < n; ++pos) {
			payload[pos] ^= //
					(char) switch (pos % 5) {
					case 0 -> 103;
					case 1 -> 100;
					case 2 -> 28;
					case 3 -> 62;
					default -> 66;
					};
		}
		return new String(payload);
	}

}
