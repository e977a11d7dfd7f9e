/*
 * Menu command that opens the page selected in the viewer panel. isAvailable allows it only when
 * no editor has focus, primary mode is off, the viewer panel is the current panel, and exactly one
 * page is selected and visible. actionPerformed then passes the viewer panel's selected page to
 * the main window's openPage.
 */
package renvelia.command.menu;

import java.awt.event.ActionEvent;

import renvelia.QMainWindow;
import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.DocumentView;
import renvelia.export2.Page;
import renvelia.inline.ViewerPanel;

public class ShowDocumentViewAction extends UndoableAction {

	public static ShowDocumentViewAction INSTANCE = new ShowDocumentViewAction("menu.editPage", decode("")); //$NON-NLS-1$ //$NON-NLS-2$

	public ShowDocumentViewAction(String payload, String key) {
		super(payload, key);
		boolean guard = TogglePanelAction.guard;
		setIconKey(decode("")); //$NON-NLS-1$
		setSelectedIconKey(decode("")); //$NON-NLS-1$
		if (guard) {
			int i = UndoableAction.buttonCount;
			i++;
			UndoableAction.buttonCount = i;
		}
	}

	public void actionPerformed(ActionEvent actionevent) {
		if (!isEnabled())
			return;
		// This reads the selection afresh from the viewer panel rather than reusing the page that
		// isAvailable examined.
		QMainApp.getMainWindow().openPage(QMainApp.getMainWindow().getViewerPanel().getSelectedPage());
	}

	public boolean isAvailable() {
		// An editor with focus or primary mode rules the action out before the window is inspected
		// at all.
		if (isEditorFocused() || isPrimaryMode())
			return false;
		// A null main window makes the action unavailable instead of throwing.
		if (QMainApp.getMainWindow() != null) {
			QMainWindow rootpanel = QMainApp.getMainWindow();
			ViewerPanel settingspanel = QMainApp.getMainWindow().getViewerPanel();
			// This is an identity comparison: the viewer panel must be the very panel being shown.
			if (rootpanel.getCurrentPanel() == settingspanel) {
				// The size must be exactly 1, so with two pages selected the result is false. The
				// cast assumes the viewer's selection holds Page objects.
				if (!settingspanel.isSelectionEmpty() && settingspanel.getSelected().size() == 1)
					return ((Page) settingspanel.getSelected().iterator().next()).isVisible();
				return false;
			}
		}
		return false;
	}

	// Reverses the five-key XOR applied to the string constants.
	private static String decode(final String s) {
		char[] payload = s.toCharArray();
		for (int n = payload.length, pos = 0; pos < n; ++pos) {
			payload[pos] ^= //
					(char) switch (pos % 5) {
					case 0 -> 111;
					case 1 -> 50;
					case 2 -> 118;
					case 3 -> 23;
					default -> 86;
					};
		}
		return new String(payload);
	}

}
