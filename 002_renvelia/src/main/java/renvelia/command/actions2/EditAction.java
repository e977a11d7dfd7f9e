/*
 * Undoable menu action that lets the user choose a new image for an ImageIconNode through an
 * ImagePickerDialog. findSelectedItem resolves the target from the current selection and also
 * backs isAvailable. actionPerformed preselects the node's current image path. Only when showModal
 * reports true does it load the chosen name into the node, call setExpanded(true) on the active
 * page, refresh the viewer pages, restore the selection tool's selection and repaint the main
 * panel.
 */
package renvelia.command.actions2;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.ClipboardSelectionBase;
import renvelia.component.ImagePickerDialog;
import renvelia.edit.link.ImageIconNode;
import renvelia.edit.tools.BaseTool;
import renvelia.edit.tools.SelectionTool;
import renvelia.edit.tools.ToolManager;
import renvelia.export2.Page;
import renvelia.export2.UndoController;
import renvelia.node.ComponentNode;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;

public class EditAction extends UndoableAction {

	public static final String COMMAND_KEY = "";

	public static EditAction INSTANCE = new EditAction("menu.chooseImage", null);

	/**
	 * Built on first use and then reused; its project and preselected name are set again before
	 * each showing.
	 */
	private ImagePickerDialog dialog;

	private EditAction(String str1, String str2) {
		super(str1, str2);
		setIconKey(decodeString(""));
		setSelectedIconKey(decodeString(""));
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		ImageIconNode imageIcon = findSelectedItem();
		if (imageIcon == null) {
			return;
		}
		if (dialog == null) {
			dialog = new ImagePickerDialog(QMainApp.getMainWindow(), true);
		}
		// The editor controller is cast to UndoController; a controller of another type would
		// throw ClassCastException here.
		dialog.setProject(((UndoController) getEditorController()).getModel2());
		dialog.selectByName(imageIcon.getImagePath());
		// A false result leaves the node and all views unchanged.
		if (dialog.showModal()) {
			imageIcon.loadClass(dialog.getSelectedName());
			Page page = getActiveDocument();
			if (page != null) {
				page.setExpanded(true);
			}
			QMainApp.getMainWindow().getViewerPanel().refreshPages();
			// Only a SelectionTool has restoreSelection called; any other active tool is left as
			// it is.
			BaseTool tool = ToolManager.getInstance().getActiveTool();
			if (tool instanceof SelectionTool) {
				((SelectionTool) tool).restoreSelection();
			}
			getMainPanel().repaint();
		}
	}

	public boolean isAvailable() {
		return findSelectedItem() != null;
	}

	/**
	 * Returns null unless exactly one object is selected, that object is a ComponentNode, and its
	 * parent is an ImageIconNode; the parent is returned, not the selected node.
	 */
	protected ImageIconNode findSelectedItem() {
		ClipboardSelectionBase selection = getStatusBar();
		if (selection == null || selection.isSelectionEmpty() || selection.getSelected().size() != 1) {
			return null;
		}
		Object choice = selection.getSelected().iterator().next();
		if (!(choice instanceof ComponentNode)) {
			return null;
		}
		ComponentNode node = (ComponentNode) choice;
		if (node.getParent() instanceof ImageIconNode) {
			return (ImageIconNode) node.getParent();
		}
		return null;
	}

	/**
	 * Looks up a NodeAttribute from ProfileManager using two keys built by decodeString.
	 */
	public NodeAttribute createEditState() {
		return ProfileManager.getEntry(decodeString(""), decodeString(""));
	}

	// Reverses the XOR obfuscation of string literals.
	private static String decodeString(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= switch (i % 5) {
				// Each character is XORed with the key chosen by its index mod 5.
				case 0 -> '\177';
				case 1 -> '2';
				case 2 -> 'X';
				case 3 -> '\030';
				default -> 'u';
			};
		}
		return new String(chars);
	}

}
