/*
 * Check-box menu command that shows or hides the edges of the document view's dock panel. It is
 * available only while the document view exists, is the main panel and no editor has focus. Its
 * check state starts from whether the dock's drag pane is visible, and each action sets the edges
 * to the opposite of that drag-pane state.
 */
package renvelia.command.menu;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import renvelia.command.UndoableAction;
import renvelia.component.DocumentView;
import renvelia.panel.LayeredDock;

public class ToggleDragPaneAction extends UndoableAction {

	private static final String NAME = ""; //$NON-NLS-1$
	private static final String LABEL = ""; //$NON-NLS-1$

	public static ToggleDragPaneAction INSTANCE = new ToggleDragPaneAction("menu.panelEdges", decode(LABEL));

	private ToggleDragPaneAction(String payload, String key) {
		super(payload, key);
	}

	public void actionPerformed(ActionEvent actionevent) {
		if (!isEnabled())
			return;
		// This throws NullPointerException when no DocumentView exists; isAvailable returns false
		// in exactly that case.
		LayeredDock layereddock = DocumentView.getInstance(false).getDockPanel();
		// The new edge state comes from drag-pane visibility: a visible drag pane leads to
		// setEdgesVisible(false).
		layereddock.setEdgesVisible(!layereddock.isDragPaneVisible());
	}

	/**
	 * A check box, so the menu can show the current drag-pane state.
	 */
	public JMenuItem createMenuItem() {
		return createCheckBoxMenuItem();
	}

	public boolean isSelectedByDefault() {
		DocumentView documentview = DocumentView.getInstance(false);
		// Short-circuiting avoids a null dereference when no document view exists; the box then
		// starts unchecked.
		return documentview != null && documentview.getDockPanel().isDragPaneVisible();
	}

	public boolean isAvailable() {
		DocumentView documentview = DocumentView.getInstance(false);
		return documentview != null && documentview == getMainPanel() && !isEditorFocused();
	}

	// Reverses the five-key XOR applied to the string constants.
	private static String decode(final String s) {
		char[] payload = s.toCharArray();
		for (int n = payload.length, pos = 0; pos < n; ++pos) {
			payload[pos] ^= //
					(char) switch (pos % 5) {
					case 0 -> 94;
					case 1 -> 66;
					case 2 -> 62;
					case 3 -> 94;
					default -> 73;
					};
		}
		return new String(payload);
	}

}
