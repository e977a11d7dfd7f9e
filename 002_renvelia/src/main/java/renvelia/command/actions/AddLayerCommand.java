/*
 * Starts placing a new text label on the current canvas. It builds a label shape with localized
 * default text, opens the font chooser for that shape and wraps it in a tree node. It then
 * registers a shape-insertion handler for the node on the canvas, and that handler does the actual
 * placement.
 */
package renvelia.command.actions;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.DocumentView;
import renvelia.shape.TextLabelShape;
import renvelia.edit.FontChooserDialog;
import renvelia.edit.tools.ShapeTool;
import renvelia.node.ComponentNode;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import lorrodor.common.i18n.Localizer;

public class AddLayerCommand extends UndoableAction {
	private static final String TOOLTIP = "";

	private AddLayerCommand(String name, String tooltip) {
		super(name, tooltip);

		setIconKey(decode(""));
		setLargeIconKey(decode(""));
		setSmallIconKey(decode(""));

	}

	/**
	 * This is the only instance, because the constructor is private; the menu key doubles as the
	 * action name, and no tooltip is passed.
	 */
	public static AddLayerCommand INSTANCE = new AddLayerCommand(
			"menu.textLabel", null);

	public void actionPerformed(ActionEvent ev) {
		if (!this.isEnabled()) {
			return;
		}

		// The cast assumes the main window's current panel is a DocumentView; any other panel type
		// throws ClassCastException here.
		DocumentView canvas = (DocumentView) QMainApp.getMainWindow()
				.getCurrentPanel();

		TextLabelShape layer = new TextLabelShape(Localizer.getInstance().getString("layer.text"));
		FontChooserDialog.showFor(layer);

		ComponentNode child = new ComponentNode(layer);

		ShapeTool inserter = new ShapeTool(canvas, child);

		// The method ends once the handler is registered, so inserting the node is left to that
		// handler.
		canvas.addEditHandler(inserter);

	}

	public NodeAttribute createEditState() {
		return ProfileManager.getEntry(decode(""), decode(""));
	}

	/**
	 * Decodes an obfuscated string literal.
	 */
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		int length = cs.length;
		// Each character is XORed with a key chosen by its position modulo 5, so the five keys
		// repeat every five characters; because XOR undoes itself, passing the result through
		// again restores the input.
		for (int i = 0; i < length; i++) {
			int index = i;
			char c = cs[index];
			int key;
			switch (i % 5) {
				case 0:
					key = 8;
					break;
				case 1:
					key = 88;
					break;
				case 2:
					key = 2;
					break;
				case 3:
					key = 80;
					break;
				default:
					key = 97;
					break;
			}
			cs[index] = (char) (c ^ key);
		}
		return new String(cs);
	}
}
