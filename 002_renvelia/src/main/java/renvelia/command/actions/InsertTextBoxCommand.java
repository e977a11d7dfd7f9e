/*
 * Inserts a sized text box in two stages. actionPerformed remembers the current canvas and swaps
 * the active tool for a rectangle tool whose listener is tied to this command. insertShape later
 * builds the box from the shared bounds rectangle, sizes its node and view, places it at the
 * rectangle's corner and selects it when the selection tool is active. The canvas and bounds
 * fields carry state between the stages, so insertShape relies on actionPerformed having run
 * first.
 */
package renvelia.command.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.DocumentView;
import renvelia.border.SizedItem;
import renvelia.edit.tools.BaseTool;
import renvelia.edit.tools.RectangleTool;
import renvelia.edit.tools.SelectionTool;
import renvelia.edit.tools.ShapeTool;
import renvelia.edit.tools.ToolManager;
import renvelia.export2.TreeNode;
import renvelia.node.ComponentNode;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.ui.CommonUtils;
import lorrodor.common.i18n.Localizer;

public class InsertTextBoxCommand extends UndoableAction {
	public static final String TITLE = "";
	public static final int DEFAULT_HEIGHT = 22;
	public static final int DEFAULT_WIDTH = 100;
	private static final int MIN_SIZE = 0;

	private static final int MODE = 0;

	private static final String ICON_NAME = "";

	/**
	 * Declared before INSTANCE so that it is already set when the static INSTANCE initializer runs
	 * the constructor, which reads it for the title.
	 */
	private static final String label4 = Localizer.getInstance().getString(
			"menu.textBox");

	private static final String FILTER_KEY = "";

	public static InsertTextBoxCommand INSTANCE = new InsertTextBoxCommand(
			"menu.textBox",
			decode(""));

	/**
	 * One rectangle is reused for every insertion; it is only mutated and never replaced.
	 */
	private Rectangle2D.Double bounds;

	private DocumentView canvas;

	private InsertTextBoxCommand(String name, String tooltip) {
		super(name, tooltip);
		// The title is the localized menu text followed by the text of this action's key stroke.
		setTitle(label4 + decode("") + CommonUtils.keyStrokeText(getKeyStroke()));

		setIconKey(decode(""));
		setLargeIconKey(decode(""));
		setSmallIconKey(decode(""));

		bounds = new Rectangle2D.Double();
		bounds.width = 0;
		bounds.height = 0;
		bounds.x = 0;
		bounds.y = 0;
	}

	/**
	 * Starts a rectangle tool; the text box is inserted once the bounds are drawn.
	 */
	public void actionPerformed(ActionEvent ev) {
		if (!this.isEnabled()) {
			return;
		}
		
		canvas = (DocumentView) QMainApp.getMainWindow()
				.getCurrentPanel();
		
		RectangleTool handler = new RectangleTool(canvas);
		
		handler.addListener(new BoundsApplier(this));
		
		ToolManager mgr = ToolManager.getInstance();
		// The current tool is popped first, and the rectangle tool is then pushed in its place.
		mgr.popTool();
		mgr.pushTool(handler);
	}
	
	protected void insertShape() {
		int pending = CreateShapeCommand.pendingCount;
		
		SizedItem shape = new SizedItem();

		// Non-positive sizes fall back to the defaults, so a 0 by 0 rectangle becomes 100 by 22;
		// the defaults are written into the shared field and remain there after this call.
		if (bounds.width <= 0) {

			bounds.width = DEFAULT_WIDTH;
		}
		if (bounds.height <= 0) {

			bounds.height = DEFAULT_HEIGHT;
		}
		shape.resize(bounds.width, bounds.height);
		// The view size and preferred size take truncated ints, so a 100.7 by 22.4 box gets a 100
		// by 22 view while the shape and the node keep the double values.
		shape.getView().setSize(
				new Dimension((int) bounds.width,
						(int) bounds.height));

		shape.getView().setPreferredSize(
				new Dimension((int) bounds.width,
						(int) bounds.height));

		ComponentNode child = new ComponentNode(shape);
		child.setSize(bounds.width, bounds.height);
		Point2D.Double p = new Point2D.Double(bounds.x, bounds.y);

		// The node is placed at the rectangle's x and y through applyPoint.
		ShapeTool inserter = new ShapeTool(canvas, child);
		inserter.applyPoint(p);

		BaseTool activeTool = ToolManager.getInstance()
				.getActiveTool();
		// Scrolling into view, selecting and activating happen only when the active tool is a
		// SelectionTool; otherwise these steps are skipped.
		if (activeTool instanceof SelectionTool) {
			SelectionTool selecionTool = (SelectionTool) activeTool;
			
			BaseTool.keepInView(child);
			selecionTool.selectItem((TreeNode) child);
			selecionTool.activateItem(child);
		}
		
		if (pending != 0) {
			buttonCount++;
		}
	}
	
	/**
	 * The action is unavailable while an editor has focus or while in primary mode.
	 */
	public boolean isAvailable() {
		return !isEditorFocused() && !isPrimaryMode();
	}

	public NodeAttribute createEditState() {
		return ProfileManager.getEntry(decode(""), decode(""));
	}

	/**
	 * Gives package-private access to the same rectangle that insertShape reads, so a caller that
	 * changes it changes the next insertion's size and position.
	 */
	static Rectangle2D.Double getBounds(InsertTextBoxCommand command) {
		return command.bounds;
	}

	/**
	 * Decodes an obfuscated string literal.
	 */
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		int length = cs.length;
		// Each character is XORed with one of five keys picked by its index modulo 5; index 7, for
		// example, uses the case 2 key.
		for (int i = 0; i < length; i++) {
			int index = i;
			char c = cs[index];
			int key;
			switch (i % 5) {
				case 0:
					key = 98;
					break;
				case 1:
					key = 92;
					break;
				case 2:
					key = 38;
					break;
				case 3:
					key = 26;
					break;
				default:
					key = 107;
					break;
			}
			cs[index] = (char) (c ^ key);
		}
		return new String(cs);
	}
}
