/*
 * Adds a new page to the document. After an optional reminder dialog, it creates a page with the
 * model's next id, padding and a background color taken from the page/background profile entry,
 * with white as the fallback. The controller then inserts the page into the document model at the
 * current viewer's index.
 */
package renvelia.command.actions;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Vector;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.ReminderDialog;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.export2.UndoController;
import renvelia.inline.ViewerPanel;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import lorrodor.common.i18n.Localizer;

public class SetBackgroundColorCommand extends UndoableAction {

	private SetBackgroundColorCommand(String name, String description) {
		super(name, description);

		// The title comes from the localized new-page text, and INSTANCE passes no description.
		setTitle(Localizer.getInstance().getString("menu.newPage"));
		setIconKey(decode(""));
		setSelectedIconKey(decode(""));
	}

	public static SetBackgroundColorCommand INSTANCE = new SetBackgroundColorCommand("menu.newPage", null);

	public void actionPerformed(ActionEvent ev) {
		
		if (!this.isEnabled()) {
			return;
		}
		
		// A false result from the reminder dialog cancels the action before anything is created.
		if (!ReminderDialog.showIfNeeded(QMainApp.getMainWindow())) {
			return;
		}
		
		UndoController controller = QMainApp.getMainWindow().getDocument();
		
		Scene model = controller.getModel2();
		
		// The page id is taken from the scene model's nextId.
		Page newPage = new Page(model.nextId());
		// The page is wrapped in a collection because insertItems takes a group of pages.
		Collection<Page> newPageNodes = new Vector<Page>();

		newPageNodes.add(newPage);

		newPage.setPadding(20);

		NodeAttribute attribute = ProfileManager.getEntry("page", "background");
		if (attribute != null) {
			// The profile value is cast to Color, so an entry holding another type throws
			// ClassCastException; a missing entry falls back to white.
			newPage.setBackground((Color) attribute.getValue());
			if (CreateShapeCommand.pendingCount != 0) {
				newPage.setBackground(Color.WHITE);
			}
		} else {
			newPage.setBackground(Color.WHITE);
		}

		ViewerPanel viewer = (ViewerPanel) QMainApp.getMainWindow()
				.getCurrentPanel();
		// The viewer's current index is the insertion position; the cast assumes the current panel
		// is a ViewerPanel.
		int index = viewer.getIndex();

		controller.insertItems(controller.getModel(), newPageNodes, index);
	}

	/**
	 * Decodes an obfuscated string literal.
	 */
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		int length = cs.length;
		// Each character is XORed with a key chosen by its position modulo 5, and running the
		// output through again restores the input.
		for (int i = 0; i < length; i++) {
			int index = i;
			char c = cs[index];
			int key;
			switch (i % 5) {
				case 0:
					key = 45;
					break;
				case 1:
					key = 110;
					break;
				case 2:
					key = 45;
					break;
				case 3:
					key = 94;
					break;
				default:
					key = 51;
					break;
			}
			cs[index] = (char) (c ^ key);
		}
		return new String(cs);
	}
}
